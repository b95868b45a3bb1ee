/*
 * Implements the thing queries over the Room database. The insert binds each thing's five fields
 * into an INSERT OR REPLACE within one transaction. Each read binds its argument into a pooled
 * query, and the shared __read helper turns cursor rows into things; the single-result lookups
 * keep only the first row. URIs go through the OfflineConverters instance as text, and nothing
 * runs until the returned Completable, Maybe or Single is subscribed.
 */
package com.jalrilio.openbleam.services.offline.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalrilio.openbleam.services.offline.data.OfflineConverters;
import com.jalrilio.openbleam.services.offline.data.model.OfflineThing;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineThingDao_Impl extends OfflineThingDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfOfflineThing;
    private final OfflineConverters __offlineConverters = new OfflineConverters();

    public OfflineThingDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfOfflineThing = new EntityInsertionAdapter<OfflineThing>(__db) {
            @Override
            public String createQuery() {
                // The column order sets the parameter positions 1 to 5 that bind() fills; the two
                // must be changed together.
                return "INSERT OR REPLACE INTO `t_thing`(`id`,`workspace_id`,`ubcode`,`data`,`initial_state`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OfflineThing value) {
                final String _tmp;
                _tmp = __offlineConverters.fromURIToString(value.getId());
                // A null converted id or workspace is stored as SQL NULL instead of being passed
                // to bindString.
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = __offlineConverters.fromURIToString(value.getWorkspaceId());
                if (_tmp_1 == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp_1);
                }
                // A null ubcode is written as NULL, which is what findUnpairedByWorkspace selects
                // on.
                if (value.getUbcode() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUbcode());
                }
                if (value.getData() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getData());
                }
                if (value.getInitialState() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getInitialState());
                }
            }
        };
    }

    @Override
    public Completable insert(final List<OfflineThing> things) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The whole list goes in one transaction: if any row fails, none are kept; an
                // empty list commits with no change.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfOfflineThing.insert(things);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public Maybe<OfflineThing> getOne(final URI id) {
        final String _sql = "SELECT * FROM t_thing where id = ?";
        // Acquired once per getOne call and reused by each subscription; finalize() returns it to
        // the pool when the Callable is collected.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final String _tmp;
        _tmp = __offlineConverters.fromURIToString(id);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _tmp);
        }
        return Maybe.fromCallable(new Callable<OfflineThing>() {
            @Override
            public OfflineThing call() throws Exception {
                final List<OfflineThing> _result = __read(_statement);
                // Returning null from the Callable makes the Maybe complete empty, so a missing id
                // yields no value instead of an error.
                return _result.isEmpty() ? null : _result.get(0);
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Maybe<OfflineThing> findByUbcode(final String ubcode) {
        final String _sql = "SELECT * FROM t_thing where ubcode = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Example: findByUbcode(null) binds NULL, and ubcode = NULL is never true in SQL, so the
        // Maybe completes empty even when unpaired things exist; findUnpairedByWorkspace matches
        // those.
        if (ubcode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, ubcode);
        }
        return Maybe.fromCallable(new Callable<OfflineThing>() {
            @Override
            public OfflineThing call() throws Exception {
                final List<OfflineThing> _result = __read(_statement);
                // If several things share this ubcode, only the first row returned is used, and
                // with no ORDER BY, SQLite decides which row comes first.
                return _result.isEmpty() ? null : _result.get(0);
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<OfflineThing>> findUnpairedByWorkspace(final URI workspaceId) {
        final String _sql = "SELECT * FROM t_thing where workspace_id = ? AND ubcode IS NULL";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final String _tmp;
        _tmp = __offlineConverters.fromURIToString(workspaceId);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _tmp);
        }
        return Single.fromCallable(new Callable<List<OfflineThing>>() {
            @Override
            public List<OfflineThing> call() throws Exception {
                // Emits an empty list, not an error, when the workspace has no unpaired things.
                return __read(_statement);
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    private List<OfflineThing> __read(final RoomSQLiteQuery _statement) {
        // Reads every row of the bound query into a list, looking up each column index by name
        // first, so a missing column throws before any row is read.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_id");
            final int _cursorIndexOfUbcode = CursorUtil.getColumnIndexOrThrow(_cursor, "ubcode");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfInitialState = CursorUtil.getColumnIndexOrThrow(_cursor, "initial_state");
            final List<OfflineThing> _result = new ArrayList<OfflineThing>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final URI _tmpId;
                // Stored text is turned back into URIs by the converter; ubcode, data and initial
                // state are read as raw strings, null when the column is NULL.
                _tmpId = __offlineConverters.fromStringToURI(_cursor.getString(_cursorIndexOfId));
                final URI _tmpWorkspaceId;
                _tmpWorkspaceId = __offlineConverters.fromStringToURI(_cursor.getString(_cursorIndexOfWorkspaceId));
                final String _tmpUbcode;
                _tmpUbcode = _cursor.getString(_cursorIndexOfUbcode);
                final String _tmpData;
                _tmpData = _cursor.getString(_cursorIndexOfData);
                final String _tmpInitialState;
                _tmpInitialState = _cursor.getString(_cursorIndexOfInitialState);
                _result.add(new OfflineThing(_tmpId,_tmpWorkspaceId,_tmpUbcode,_tmpData,_tmpInitialState));
            }
            return _result;
        } finally {
            // Closed in finally so the cursor is released even if a conversion throws.
            _cursor.close();
        }
    }
}
