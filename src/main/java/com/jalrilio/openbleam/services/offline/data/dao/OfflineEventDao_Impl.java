/*
 * Implements the event queries over the Room database. Inserts bind an event's five fields into an
 * INSERT OR REPLACE, and reads turn cursor rows back into events through the shared __read helper.
 * Deletes reuse one shared prepared statement. URIs and dates pass through the OfflineConverters
 * instance as text, and a null converted value is written as SQL NULL. Writes run inside a
 * transaction, and each operation waits in a Callable until its Completable or Single is
 * subscribed.
 */
package com.jalrilio.openbleam.services.offline.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalrilio.openbleam.services.offline.data.OfflineConverters;
import com.jalrilio.openbleam.services.offline.data.model.OfflineEvent;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineEventDao_Impl extends OfflineEventDao {
    private final RoomDatabase __db;
    // Builds and binds the insert statement; its bind order must match the column list in
    // createQuery.
    private final EntityInsertionAdapter __insertionAdapterOfOfflineEvent;
    // One prepared DELETE reused across calls; each use must pair acquire with release.
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;
    private final OfflineConverters __offlineConverters = new OfflineConverters();

    public OfflineEventDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfOfflineEvent = new EntityInsertionAdapter<OfflineEvent>(__db) {
            @Override
            public String createQuery() {
                // The column list fixes parameter positions 1 to 5, which bind() below fills in
                // this same order; reordering one without the other stores fields in the wrong
                // columns. OR REPLACE deletes a conflicting row and writes the new one.
                return "INSERT OR REPLACE INTO `t_event`(`id`,`type`,`relation_id`,`date`,`data`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OfflineEvent value) {
                final String _tmp;
                _tmp = __offlineConverters.fromURIToString(value.getId());
                // A null result from the converter is bound as SQL NULL rather than passed to
                // bindString.
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmp);
                }
                if (value.getType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getType());
                }
                final String _tmp_1;
                _tmp_1 = __offlineConverters.fromURIToString(value.getRelationId());
                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = __offlineConverters.dateToTimestamp(value.getDate());
                if (_tmp_2 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp_2);
                }
                if (value.getData() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getData());
                }
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM t_event WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public Completable insert(final OfflineEvent event) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The insert runs in its own transaction; if it throws, setTransactionSuccessful
                // is skipped, endTransaction rolls back, and the exception reaches the subscriber
                // as an error.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfOfflineEvent.insert(event);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<List<OfflineEvent>> findAll() {
        final String _sql = "SELECT * FROM t_event ORDER BY date";
        // The query is acquired once, when findAll is called, not per subscription; each
        // subscription runs the same statement again.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return Single.fromCallable(new Callable<List<OfflineEvent>>() {
            @Override
            public List<OfflineEvent> call() throws Exception {
                return __read(_statement);
            }

            // The pooled statement goes back only when this Callable is garbage-collected, which
            // keeps it usable for every resubscription of the Single.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<OfflineEvent>> findByRelation(final URI relationId) {
        final String _sql = "SELECT * FROM t_event WHERE relation_id = ? ORDER BY date";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final String _tmp;
        // Example: a relationId the converter maps to null is bound as NULL, and relation_id =
        // NULL matches no row in SQL, so the Single emits an empty list rather than an error.
        _tmp = __offlineConverters.fromURIToString(relationId);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _tmp);
        }
        return Single.fromCallable(new Callable<List<OfflineEvent>>() {
            @Override
            public List<OfflineEvent> call() throws Exception {
                return __read(_statement);
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Completable deleteById(final URI id) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The shared statement is acquired inside call(), so each subscription binds its
                // own id just before executing.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
                int _argIndex = 1;
                final String _tmp;
                _tmp = __offlineConverters.fromURIToString(id);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, _tmp);
                }
                __db.beginTransaction();
                try {
                    // The count of deleted rows is discarded: the Completable completes normally
                    // even when no row had this id.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                    // Released after the transaction ends, in finally, so the shared statement is
                    // returned even when the delete fails.
                    __preparedStmtOfDeleteById.release(_stmt);
                }
            }
        });
    }

    private List<OfflineEvent> __read(final RoomSQLiteQuery _statement) {
        // Runs the bound query and reads every row; an empty result yields an empty list, not an
        // error.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column indexes are looked up by name once, before the loop; a missing column throws
            // before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfRelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "relation_id");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final List<OfflineEvent> _result = new ArrayList<OfflineEvent>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final URI _tmpId;
                _tmpId = __offlineConverters.fromStringToURI(_cursor.getString(_cursorIndexOfId));
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final URI _tmpRelationId;
                _tmpRelationId = __offlineConverters.fromStringToURI(_cursor.getString(_cursorIndexOfRelationId));
                final Date _tmpDate;
                // The stored date text is parsed back to a Date by the converter; events keep the
                // query's date order in the list.
                _tmpDate = __offlineConverters.fromTimestamp(_cursor.getString(_cursorIndexOfDate));
                final String _tmpData;
                _tmpData = _cursor.getString(_cursorIndexOfData);
                _result.add(new OfflineEvent(_tmpId,_tmpType,_tmpRelationId,_tmpDate,_tmpData));
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
