/*
 * Stores form templates in t_form_template, keyed by a URI id and grouped by a workspace URI, with
 * the template body kept as a string in data. URIs are turned into strings by the
 * OfflineConverters instance before every bind, and back into URIs for each row read. Writes and
 * deletes are lazy Completable or Single values that open a transaction on subscription. ingest
 * runs at once and wraps the superclass's ingest in one transaction. getOne and findByWorkspace
 * bind their URI when called and query on subscription.
 */
package com.jalrilio.openbleam.services.offline.data.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalrilio.openbleam.services.offline.data.OfflineConverters;
import com.jalrilio.openbleam.services.offline.data.model.OfflineFormTemplate;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineFormTemplateDao_Impl extends OfflineFormTemplateDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfOfflineFormTemplate;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllByWorkspace;
    // One converter instance serves the insert binder, the delete by workspace and both queries,
    // so stored URI text and lookup text come from the same fromURIToString.
    private final OfflineConverters __offlineConverters = new OfflineConverters();

    public OfflineFormTemplateDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfOfflineFormTemplate = new EntityInsertionAdapter<OfflineFormTemplate>(__db) {
            @Override
            public String createQuery() {
                // Rows that clash with an existing key are replaced, so re-inserting a template
                // with the same id overwrites its workspace and data instead of failing.
                return "INSERT OR REPLACE INTO `t_form_template`(`id`,`workspace_id`,`data`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OfflineFormTemplate value) {
                String _tmp;
                // The id URI is converted to text first; if the converter returns null, SQL NULL
                // is bound.
                _tmp = __offlineConverters.fromURIToString(value.getId());
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmp);
                }
                String _tmp_1;
                // The workspace URI is converted the same way. Lookups and deletes by workspace
                // compare this stored text, so they match only URIs that convert to the same
                // string.
                _tmp_1 = __offlineConverters.fromURIToString(value.getWorkspaceId());
                if (_tmp_1 == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp_1);
                }
                if (value.getData() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getData());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM t_form_template";
                return _query;
            }
        };
        // A parameterised DELETE reused by deleteAllByWorkspace; its one placeholder is bound on
        // each run before execution.
        this.__preparedStmtOfDeleteAllByWorkspace = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM t_form_template WHERE workspace_id = ?";
                return _query;
            }
        };
    }

    @Override
    public Completable insert(OfflineFormTemplate formTemplate) {
        // Deferred until subscription. A failing insert leaves the transaction unmarked, so
        // endTransaction rolls it back and the Completable errors.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfOfflineFormTemplate.insert(formTemplate);
                    __db.setTransactionSuccessful();
                } finally {
                    __db.endTransaction();
                }
                return null;
            }
        });
    }

    @Override
    public Completable insert(List<OfflineFormTemplate> formTemplates) {
        // Every template in the list is written inside one transaction, so the list is either
        // stored whole or, on an exception, not at all.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfOfflineFormTemplate.insert(formTemplates);
                    __db.setTransactionSuccessful();
                } finally {
                    __db.endTransaction();
                }
                return null;
            }
        });
    }

    @Override
    public void ingest(Observable<OfflineFormTemplate> observable) {
        // Unlike the other writers, ingest blocks the calling thread, and the transaction stays
        // open for the whole of super.ingest. If super.ingest throws, setTransactionSuccessful is
        // skipped, so endTransaction rolls back and the exception reaches the caller.
        __db.beginTransaction();
        try {
            super.ingest(observable);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Single<Integer> deleteAll() {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Acquired before the transaction and released after endTransaction in finally, so
                // the shared statement goes back for reuse even if the delete throws.
                SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
                __db.beginTransaction();
                try {
                    // The Single emits the number of rows removed, or 0 when the table was already
                    // empty.
                    int _result = _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Integer.valueOf(_result);
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        });
    }

    @Override
    public Single<Integer> deleteAllByWorkspace(URI workspaceId) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The workspace is bound inside call, so each subscription binds the URI this
                // method was given onto the shared statement.
                SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByWorkspace.acquire();
                String _tmp;
                _tmp = __offlineConverters.fromURIToString(workspaceId);
                // If the converted workspace is null, NULL is bound. workspace_id = NULL matches
                // nothing in SQL, so no row is deleted and the Single emits 0.
                if (_tmp == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindString(1, _tmp);
                }
                __db.beginTransaction();
                try {
                    // Only rows whose workspace_id text equals the bound string are removed. With
                    // templates in two workspaces, those of the other workspace stay.
                    int _result = _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Integer.valueOf(_result);
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteAllByWorkspace.release(_stmt);
                }
            }
        });
    }

    @Override
    public Single<OfflineFormTemplate> getOne(URI uri) {
        final String _sql = "SELECT * FROM t_form_template where id = ?";
        // The URI is bound when getOne is called. The statement is kept until finalize, so
        // resubscribing reruns the same lookup.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        String _tmp;
        _tmp = __offlineConverters.fromURIToString(uri);
        if (_tmp == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, _tmp);
        }
        return Single.fromCallable(new Callable<OfflineFormTemplate>() {
            @Override
            public OfflineFormTemplate call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_id");
                    int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    OfflineFormTemplate _result = null;
                    // Only the first matching row becomes a template, with both stored strings
                    // converted back to URIs through the converter.
                    if (_cursor.moveToFirst()) {
                        URI _tmpId;
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfId);
                        _tmpId = __offlineConverters.fromStringToURI(_tmp_1);
                        URI _tmpWorkspaceId;
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfWorkspaceId);
                        _tmpWorkspaceId = __offlineConverters.fromStringToURI(_tmp_2);
                        String _tmpData;
                        _tmpData = _cursor.getString(_cursorIndexOfData);
                        _result = new OfflineFormTemplate(_tmpId, _tmpWorkspaceId, _tmpData);
                    }
                    if (_result != null) {
                        return _result;
                    }
                    // An absent id surfaces as EmptyResultSetException on the Single, so callers
                    // that may look up a missing template must handle this error.
                    throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<OfflineFormTemplate>> findByWorkspace(URI workspace) {
        final String _sql = "SELECT * FROM t_form_template where workspace_id = ?";
        // Bound once, when the method is called. A null converted workspace binds NULL, which
        // matches no row and gives an empty list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        String _tmp;
        _tmp = __offlineConverters.fromURIToString(workspace);
        if (_tmp == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, _tmp);
        }
        return Single.fromCallable(new Callable<List<OfflineFormTemplate>>() {
            @Override
            public List<OfflineFormTemplate> call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_id");
                    int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    // Presized to the row count and filled in cursor order. No matches give an
                    // empty list rather than an error.
                    List<OfflineFormTemplate> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        URI _tmpId;
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfId);
                        _tmpId = __offlineConverters.fromStringToURI(_tmp_1);
                        URI _tmpWorkspaceId;
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfWorkspaceId);
                        _tmpWorkspaceId = __offlineConverters.fromStringToURI(_tmp_2);
                        String _tmpData;
                        _tmpData = _cursor.getString(_cursorIndexOfData);
                        _result.add(new OfflineFormTemplate(_tmpId, _tmpWorkspaceId, _tmpData));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The query statement is given back only when this callable is finalized, so it
                // stays bound for every subscription until then.
                _statement.release();
            }
        });
    }
}
