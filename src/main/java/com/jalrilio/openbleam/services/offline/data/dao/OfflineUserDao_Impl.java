/*
 * Implements the user queries over the Room database. The insert binds id and data into an INSERT
 * OR REPLACE inside a transaction. getOne binds the id into a pooled query when called; on
 * subscription it reads the first matching row into an OfflineUser or fails with
 * EmptyResultSetException. The id goes through the OfflineConverters instance as text.
 */
package com.jalrilio.openbleam.services.offline.data.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalrilio.openbleam.services.offline.data.OfflineConverters;
import com.jalrilio.openbleam.services.offline.data.model.OfflineUser;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.net.URI;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineUserDao_Impl extends OfflineUserDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfOfflineUser;
    private final OfflineConverters __offlineConverters = new OfflineConverters();

    public OfflineUserDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfOfflineUser = new EntityInsertionAdapter<OfflineUser>(__db) {
            @Override
            public String createQuery() {
                // Positions 1 and 2 are filled by bind() below in the same order as this column
                // list.
                return "INSERT OR REPLACE INTO `t_user`(`id`,`data`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OfflineUser value) {
                final String _tmp;
                _tmp = __offlineConverters.fromURIToString(value.getId());
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmp);
                }
                if (value.getData() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getData());
                }
            }
        };
    }

    @Override
    public Completable insert(final OfflineUser user) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // If the insert throws, the transaction ends without being marked successful, so
                // it rolls back and the Completable signals the error.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfOfflineUser.insert(user);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<OfflineUser> getOne(final URI id) {
        final String _sql = "SELECT * FROM t_user where id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final String _tmp;
        // A null converted id is bound as NULL; since id = NULL matches nothing, the Single then
        // fails as for an unknown id.
        _tmp = __offlineConverters.fromURIToString(id);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _tmp);
        }
        return Single.fromCallable(new Callable<OfflineUser>() {
            @Override
            public OfflineUser call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    final OfflineUser _result;
                    // Only the first row is read; any further rows with the same id are ignored.
                    if(_cursor.moveToFirst()) {
                        final URI _tmpId;
                        _tmpId = __offlineConverters.fromStringToURI(_cursor.getString(_cursorIndexOfId));
                        final String _tmpData;
                        _tmpData = _cursor.getString(_cursorIndexOfData);
                        _result = new OfflineUser(_tmpId,_tmpData);
                    } else {
                        _result = null;
                    }
                    // A Single may not emit null, so an empty result becomes an
                    // EmptyResultSetException carrying the query's SQL text, delivered to the
                    // subscriber as an error.
                    if(_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    // Closed in finally so the cursor is released on both the found and the error
                    // path.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query goes back only when this Callable is garbage-collected, so
                // every resubscription can run it again.
                _statement.release();
            }
        });
    }
}
