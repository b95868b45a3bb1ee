/*
 * Keeps OfflineState rows in t_offline_state, each holding an int id, a date stored as text
 * through OfflineConverters, and an offline flag stored as 1 or 0. Both insert and getOne block
 * and run on the caller's thread; the insert runs in its own transaction.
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
import com.jalrilio.openbleam.services.offline.data.model.OfflineState;

import java.util.Date;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineStateDao_Impl extends OfflineStateDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfOfflineState;
    private final OfflineConverters __offlineConverters = new OfflineConverters();

    public OfflineStateDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfOfflineState = new EntityInsertionAdapter<OfflineState>(__db) {
            @Override
            public String createQuery() {
                // An existing row with the same key is overwritten, so repeated inserts for one id
                // keep only the latest date and flag.
                return "INSERT OR REPLACE INTO `t_offline_state`(`id`,`date`,`offline`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OfflineState value) {
                stmt.bindLong(1, value.getId());
                String _tmp;
                // The date is converted to a string for the date column. A null result from the
                // converter binds SQL NULL.
                _tmp = __offlineConverters.dateToTimestamp(value.getDate());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                // The flag is stored as 1 for true and 0 for false; getOne reads any nonzero value
                // back as true.
                stmt.bindLong(3, value.getOffline() ? 1L : 0L);
            }
        };
    }

    @Override
    public void insert(OfflineState offlineState) {
        // Throws if called inside a suspending transaction, because this insert blocks. A failing
        // insert skips setTransactionSuccessful and is rolled back.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfOfflineState.insert(offlineState);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public OfflineState getOne(int id) {
        final String _sql = "SELECT * FROM t_offline_state where id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // The int id is widened to long for binding.
        _statement.bindLong(1, id);
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            int _cursorIndexOfOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "offline");
            OfflineState _result = null;
            if (_cursor.moveToFirst()) {
                int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                Date _tmpDate;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfDate);
                // The stored text goes back through the same converter that wrote it, so the two
                // converter methods must stay inverse for the date to survive a round trip.
                _tmpDate = __offlineConverters.fromTimestamp(_tmp);
                boolean _tmpOffline;
                _tmpOffline = _cursor.getInt(_cursorIndexOfOffline) != 0;
                _result = new OfflineState(_tmpId, _tmpDate, _tmpOffline);
            }
            // Returns null rather than throwing when no row matches, so getOne(1) on an empty
            // table yields null and callers must check for it.
            return _result;
        } finally {
            _cursor.close();
            // The statement is released at once, in finally, because the query has already run by
            // this point.
            _statement.release();
        }
    }
}
