/*
 * Reads and writes rows of the t_form_data_asset table, each holding an id, a synced flag stored
 * as 1 or 0, and a path. Insert and delete calls return lazy Completable or Single values that
 * open their own transaction only when subscribed. The queries bind their arguments when called
 * and run the SELECT on subscription. All work goes through the RoomDatabase passed to the
 * constructor, which also owns the reusable insert and delete statements built there.
 * getCountBySynced is the one blocking call and runs on the caller's thread.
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

import com.jalrilio.openbleam.services.offline.data.model.OfflineFormDataAsset;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineFormDataAssetDao_Impl extends OfflineFormDataAssetDao {
    private final RoomDatabase __db;
    // Binds an asset to the INSERT OR REPLACE statement; both insert overloads share it.
    private final EntityInsertionAdapter __insertionAdapterOfOfflineFormDataAsset;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public OfflineFormDataAssetDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfOfflineFormDataAsset = new EntityInsertionAdapter<OfflineFormDataAsset>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means a row that clashes with an existing key is overwritten
                // instead of failing, so inserting the same asset twice leaves one row holding the
                // newer values.
                return "INSERT OR REPLACE INTO `t_form_data_asset`(`id`,`synced`,`path`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OfflineFormDataAsset value) {
                // A null id is bound as SQL NULL explicitly, so only non-null values go through
                // bindString; path follows the same rule.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers
                // below turn any nonzero value back into true.
                stmt.bindLong(2, value.getSynced() ? 1L : 0L);
                if (value.getPath() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPath());
                }
            }
        };
        // One compiled DELETE statement that deleteAll acquires and releases on each run.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM t_form_data_asset";
                return _query;
            }
        };
    }

    @Override
    public Completable insert(OfflineFormDataAsset event) {
        // Nothing touches the database until the Completable is subscribed, and each subscription
        // runs the insert again in its own transaction. An exception from the insert skips
        // setTransactionSuccessful, so endTransaction rolls it back and the Completable errors.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfOfflineFormDataAsset.insert(event);
                    __db.setTransactionSuccessful();
                } finally {
                    __db.endTransaction();
                }
                return null;
            }
        });
    }

    @Override
    public Completable insert(List<OfflineFormDataAsset> events) {
        // The whole list is written in one transaction, so if one row's insert throws, none of the
        // list's rows are kept.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfOfflineFormDataAsset.insert(events);
                    __db.setTransactionSuccessful();
                } finally {
                    __db.endTransaction();
                }
                return null;
            }
        });
    }

    @Override
    public Single<Integer> deleteAll() {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The shared statement is acquired before the transaction and released in finally,
                // after endTransaction, so it goes back for reuse even when the delete throws.
                SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
                __db.beginTransaction();
                try {
                    // executeUpdateDelete gives the number of rows removed: with three rows in the
                    // table the Single emits 3, and on an empty table it emits 0.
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
    public Single<OfflineFormDataAsset> getOne(String id) {
        final String _sql = "SELECT * FROM t_form_data_asset where id = ?";
        // The argument is bound when getOne is called, not at subscription. The statement is
        // released only in finalize, so the same Single can be subscribed again and reruns the
        // bound query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // Binding NULL makes the clause id = NULL, which is never true in SQL, so getOne(null)
        // finds no row and ends in EmptyResultSetException.
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        return Single.fromCallable(new Callable<OfflineFormDataAsset>() {
            @Override
            public OfflineFormDataAsset call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
                    int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
                    OfflineFormDataAsset _result = null;
                    // Only the first row is read; any further rows with the same id are ignored.
                    if (_cursor.moveToFirst()) {
                        String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        boolean _tmpSynced;
                        _tmpSynced = _cursor.getInt(_cursorIndexOfSynced) != 0;
                        String _tmpPath;
                        _tmpPath = _cursor.getString(_cursorIndexOfPath);
                        _result = new OfflineFormDataAsset(_tmpId, _tmpSynced, _tmpPath);
                    }
                    if (_result != null) {
                        return _result;
                    }
                    // A missing row is reported as an error on the Single rather than as a null
                    // value, which an RxJava Single cannot emit.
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
    public Single<List<OfflineFormDataAsset>> findBySynced(boolean synced) {
        final String _sql = "SELECT * FROM t_form_data_asset WHERE synced = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, synced ? 1L : 0L);
        return Single.fromCallable(new Callable<List<OfflineFormDataAsset>>() {
            @Override
            public List<OfflineFormDataAsset> call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
                    int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
                    // The list is presized from the cursor's row count. No matching rows give an
                    // empty list, not an error.
                    List<OfflineFormDataAsset> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        boolean _tmpSynced;
                        _tmpSynced = _cursor.getInt(_cursorIndexOfSynced) != 0;
                        String _tmpPath;
                        _tmpPath = _cursor.getString(_cursorIndexOfPath);
                        _result.add(new OfflineFormDataAsset(_tmpId, _tmpSynced, _tmpPath));
                    }
                    return _result;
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
    public long getCountBySynced(boolean synced) {
        final String _sql = "SELECT count(*) FROM t_form_data_asset WHERE synced = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, synced ? 1L : 0L);
        // assertNotSuspendingTransaction throws if this is called inside a suspending transaction,
        // because this method blocks the caller's thread.
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            long _result = 0;
            // count(*) without grouping always returns exactly one row, so the 0 default is only a
            // fallback. With two unsynced rows, getCountBySynced(false) returns 2.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            }
            return _result;
        } finally {
            _cursor.close();
            // Unlike the Single queries, this statement is released at once, because the query has
            // already run.
            _statement.release();
        }
    }
}
