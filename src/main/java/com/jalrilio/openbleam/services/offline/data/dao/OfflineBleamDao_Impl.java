/*
 * Implements OfflineBleamDao for Room. insert binds each OfflineBleam to an INSERT OR REPLACE
 * statement inside one transaction. findByUbcode binds the ubcode to a query and maps the first
 * row back to an OfflineBleam. Both return RxJava sources whose work runs on subscription, and
 * workspace ids pass through OfflineConverters as text.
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
import com.jalrilio.openbleam.services.offline.data.model.OfflineBleam;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineBleamDao_Impl extends OfflineBleamDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfOfflineBleam;
    // Its own converter instance for the URI column; the converter keeps no state.
    private final OfflineConverters __offlineConverters = new OfflineConverters();

    public OfflineBleamDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfOfflineBleam = new EntityInsertionAdapter<OfflineBleam>(__db) {
            @Override
            public String createQuery() {
                // The column order here sets the bind indexes 1 to 3 used below.
                return "INSERT OR REPLACE INTO `t_bleam`(`id`,`workspace_id`,`ubcode`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OfflineBleam value) {
                // Null fields are bound as SQL NULL.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                final String _tmp;
                _tmp = __offlineConverters.fromURIToString(value.getWorkspaceId());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                if (value.getUbcode() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUbcode());
                }
            }
        };
    }

    @Override
    public Completable insert(final List<OfflineBleam> bleams) {
        // Nothing is written until the Completable is subscribed, and each subscription inserts
        // the list again.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // One transaction covers the whole list. If any row throws, endTransaction runs
                // without setTransactionSuccessful and rolls all of them back.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfOfflineBleam.insert(bleams);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public Maybe<OfflineBleam> findByUbcode(final String ubcode) {
        final String _sql = "SELECT * FROM t_bleam where ubcode = ?";
        // The statement is filled when findByUbcode is called, not on subscription, so later
        // subscriptions query the same ubcode.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (ubcode == null) {
            // A null ubcode binds NULL, and ubcode = NULL matches no row in SQL, giving an empty
            // Maybe.
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, ubcode);
        }
        return Maybe.fromCallable(new Callable<OfflineBleam>() {
            @Override
            public OfflineBleam call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    // Column positions are looked up by name, throwing if the table lacks one.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_id");
                    final int _cursorIndexOfUbcode = CursorUtil.getColumnIndexOrThrow(_cursor, "ubcode");
                    final OfflineBleam _result;
                    // Only the first row is read. When several rows share a ubcode, SQLite decides
                    // which one comes first.
                    if(_cursor.moveToFirst()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final URI _tmpWorkspaceId;
                        _tmpWorkspaceId = __offlineConverters.fromStringToURI(_cursor.getString(_cursorIndexOfWorkspaceId));
                        final String _tmpUbcode;
                        _tmpUbcode = _cursor.getString(_cursorIndexOfUbcode);
                        _result = new OfflineBleam(_tmpId,_tmpWorkspaceId,_tmpUbcode);
                    } else {
                        // Returning null from fromCallable makes the Maybe complete empty.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed on both the normal and the throwing path.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement goes back to Room's pool only when the callable is collected, so
                // it stays bound across subscriptions.
                _statement.release();
            }
        });
    }
}
