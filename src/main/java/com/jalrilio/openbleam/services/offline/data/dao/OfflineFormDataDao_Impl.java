/*
 * Stores offline form records in the SQLite table t_form_data and reads them back, with each
 * operation wrapped in an RxJava type that does its work only when subscribed. URI and Date fields
 * go through one shared OfflineConverters instance on the way in and on the way out, so the text
 * written by insert is the same text that the id, workspace and thing filters later match. Writes
 * use one insertion adapter and four shared statements built in the constructor; each write
 * acquires a statement, binds it, runs it inside a transaction and releases it. Queries bind their
 * arguments when the method is called and map each cursor row back into an OfflineFormData. Only
 * count runs synchronously on the calling thread.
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
import com.jalrilio.openbleam.services.offline.data.model.OfflineFormData;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Unchecked warnings are suppressed because the insertion adapter field is declared with a raw
 * type, so calling insert on it with an OfflineFormData is an unchecked call.
 */
@SuppressWarnings("unchecked")
public final class OfflineFormDataDao_Impl extends OfflineFormDataDao {
  /**
   * Every statement, query and transaction in this class runs against this database. It is set
   * once in the constructor and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole OfflineFormData row in one statement. Because the field is raw-typed, the
   * compiler does not check the type of the value passed to insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfOfflineFormData;

  /**
   * One converter instance is shared by all binding and reading code. A URI or Date given as a
   * query argument is therefore turned into text the same way as when the row was written. If its
   * string format changes, rows stored earlier stop matching the id, workspace and date filters.
   */
  private final OfflineConverters __offlineConverters = new OfflineConverters();

  /**
   * Each shared statement holds one compiled statement that is reused between calls. Every acquire
   * must be paired with release, and each method here does the release in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Bound with the converted workspace URI. The caller receives the number of rows removed.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByWorkspace;

  /**
   * Bound with the converted record id. The removed-row count is ignored by its only caller.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Bound with the converted record id. It only ever writes 1 into synced and never clears the
   * flag.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetFormDataSynced;

  /**
   * The constructor only builds the adapter and the statement holders around this database. Their
   * SQL text comes from each createQuery when a statement is first needed.
   */
  public OfflineFormDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineFormData = new EntityInsertionAdapter<OfflineFormData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new row collides with a uniqueness constraint on the table,
        // SQLite deletes the existing row and writes this one, so a duplicate key overwrites
        // instead of failing. The twelve placeholders follow the column list order, and bind must
        // use the same order.
        return "INSERT OR REPLACE INTO `t_form_data`(`id`,`synced`,`workspace_id`,`thing_id`,`form_template_id`,`creation_date`,`created_by`,`created_user_firstname`,`created_user_lastname`,`form_template`,`thing`,`data`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineFormData value) {
        final String _tmp;
        _tmp = __offlineConverters.fromURIToString(value.getId());
        // A null converter result is stored as SQL NULL rather than as text. A record whose id
        // converts to null is written with a NULL id, and no later `id = ?` lookup can find it.
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final int _tmp_1;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The readers below
        // treat any non-zero value as true.
        _tmp_1 = value.getSynced() ? 1 : 0;
        stmt.bindLong(2, _tmp_1);
        final String _tmp_2;
        _tmp_2 = __offlineConverters.fromURIToString(value.getWorkspaceId());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __offlineConverters.fromURIToString(value.getThingId());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __offlineConverters.fromURIToString(value.getFormTemplateId());
        if (_tmp_4 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_4);
        }
        final String _tmp_5;
        // The creation date is stored as the converter's text. The date queries and orderings
        // below wrap this column in datetime(), so the text must be a form that SQLite's
        // datetime() accepts; any other text turns into NULL there.
        _tmp_5 = __offlineConverters.dateToTimestamp(value.getCreationDate());
        if (_tmp_5 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = __offlineConverters.fromURIToString(value.getCreatedBy());
        if (_tmp_6 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_6);
        }
        // Name, template, thing and data are plain strings written without conversion. Only null
        // needs its own branch, because a null value must go through bindNull rather than
        // bindString.
        if (value.getCreatedUserFirstName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCreatedUserFirstName());
        }
        if (value.getCreatedUserLastName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCreatedUserLastName());
        }
        if (value.getFormTemplate() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFormTemplate());
        }
        if (value.getThing() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getThing());
        }
        if (value.getData() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getData());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row, whatever its workspace or sync state, including unsynced ones.
        final String _query = "DELETE FROM t_form_data";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllByWorkspace = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on the same converted workspace text that insert wrote into
        // workspace_id.
        final String _query = "DELETE FROM t_form_data WHERE workspace_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches the id column as text, so the argument must convert to exactly the string that
        // was stored.
        final String _query = "DELETE FROM t_form_data WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetFormDataSynced = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets the flag to 1 whatever its current value, so calling this twice for one id has the
        // same effect as calling it once.
        final String _query = "UPDATE t_form_data SET synced = 1 WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Completable insert(final OfflineFormData offlineFormData) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The explicit transaction pairs with setTransactionSuccessful. If insert throws, the
        // success mark is skipped, endTransaction rolls the write back, and the exception reaches
        // the subscriber as onError.
        __db.beginTransaction();
        try {
          __insertionAdapterOfOfflineFormData.insert(offlineFormData);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Integer> deleteAll() {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The statement is taken before the transaction opens and released in finally after it
        // ends, so it goes back to the shared holder even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of affected rows, which is boxed into the
          // Integer the Single emits.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  @Override
  public Single<Integer> deleteAllByWorkspace(final URI workspaceId) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByWorkspace.acquire();
        int _argIndex = 1;
        final String _tmp;
        _tmp = __offlineConverters.fromURIToString(workspaceId);
        // If the URI converts to null, the condition becomes workspace_id = NULL, which SQL never
        // treats as true. Nothing is deleted and the Single emits 0.
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        // Binding happens before the transaction opens. The transaction only wraps the delete
        // itself.
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllByWorkspace.release(_stmt);
        }
      }
    });
  }

  @Override
  public Completable deleteById(final URI id) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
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
          // The affected-row count is discarded, so success here means the statement ran, not that
          // a record existed.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    });
  }

  @Override
  public Completable setFormDataSynced(final URI id) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetFormDataSynced.acquire();
        int _argIndex = 1;
        final String _tmp;
        _tmp = __offlineConverters.fromURIToString(id);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        // Running the update inside a transaction means an exception rolls it back before the
        // statement is released.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfSetFormDataSynced.release(_stmt);
        }
      }
    });
  }

  @Override
  public Maybe<OfflineFormData> getOne(final URI id) {
    final String _sql = "SELECT * FROM t_form_data where id = ?";
    // The query object and its bound argument are created when getOne is called, not when
    // subscribed. Every subscription to the returned Maybe runs this same bound query again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __offlineConverters.fromURIToString(id);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return Maybe.fromCallable(new Callable<OfflineFormData>() {
      @Override
      public OfflineFormData call() throws Exception {
        // The query runs on whatever thread subscribes, because the callable is invoked only then.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name once, before any row is read, so the column
          // order of SELECT * does not matter. If a column is missing, the lookup throws here
          // instead of reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_id");
          final int _cursorIndexOfThingId = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_id");
          final int _cursorIndexOfFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_id");
          final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by");
          final int _cursorIndexOfCreatedUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_user_firstname");
          final int _cursorIndexOfCreatedUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_user_lastname");
          final int _cursorIndexOfFormTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template");
          final int _cursorIndexOfThing = CursorUtil.getColumnIndexOrThrow(_cursor, "thing");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final OfflineFormData _result;
          // Only the first row is read. If several rows shared one id, the others would be
          // ignored.
          if(_cursor.moveToFirst()) {
            final URI _tmpId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfId);
            _tmpId = __offlineConverters.fromStringToURI(_tmp_1);
            final boolean _tmpSynced;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
            // Any non-zero stored value reads as synced. For example, 1 gives true and 0 gives
            // false.
            _tmpSynced = _tmp_2 != 0;
            final URI _tmpWorkspaceId;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfWorkspaceId);
            _tmpWorkspaceId = __offlineConverters.fromStringToURI(_tmp_3);
            final URI _tmpThingId;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfThingId);
            _tmpThingId = __offlineConverters.fromStringToURI(_tmp_4);
            final URI _tmpFormTemplateId;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfFormTemplateId);
            _tmpFormTemplateId = __offlineConverters.fromStringToURI(_tmp_5);
            final Date _tmpCreationDate;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfCreationDate);
            // The stored date text is handed to fromTimestamp. A NULL column reaches the converter
            // as a null string, because getString returns null for NULL.
            _tmpCreationDate = __offlineConverters.fromTimestamp(_tmp_6);
            final URI _tmpCreatedBy;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfCreatedBy);
            _tmpCreatedBy = __offlineConverters.fromStringToURI(_tmp_7);
            final String _tmpCreatedUserFirstName;
            _tmpCreatedUserFirstName = _cursor.getString(_cursorIndexOfCreatedUserFirstName);
            final String _tmpCreatedUserLastName;
            _tmpCreatedUserLastName = _cursor.getString(_cursorIndexOfCreatedUserLastName);
            final String _tmpFormTemplate;
            _tmpFormTemplate = _cursor.getString(_cursorIndexOfFormTemplate);
            final String _tmpThing;
            _tmpThing = _cursor.getString(_cursorIndexOfThing);
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            // Arguments follow the constructor's parameter order. Several of them are URIs and
            // several are Strings, so swapping two of the same type would still compile and
            // silently mix up fields.
            _result = new OfflineFormData(_tmpId,_tmpSynced,_tmpWorkspaceId,_tmpThingId,_tmpFormTemplateId,_tmpCreationDate,_tmpCreatedBy,_tmpCreatedUserFirstName,_tmpCreatedUserLastName,_tmpFormTemplate,_tmpThing,_tmpData);
          } else {
            // No row has this id, so null is returned and the Maybe completes without a value.
            _result = null;
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is freed even when a converter throws while a row is
          // being mapped.
          _cursor.close();
        }
      }

      // The bound query is released only when the callable is finalized, not after each run. This
      // keeps it usable for every subscription, and it goes back to the pool once the callable is
      // collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<OfflineFormData>> findByWorkspace(final URI workspaceId) {
    final String _sql = "SELECT * FROM t_form_data where workspace_id = ? order by datetime(creation_date)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __offlineConverters.fromURIToString(workspaceId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return Single.fromCallable(new Callable<List<OfflineFormData>>() {
      @Override
      public List<OfflineFormData> call() throws Exception {
        // Each subscription opens a new cursor over the same bound statement, so a later
        // subscription sees rows written since the method was called.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_id");
          final int _cursorIndexOfThingId = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_id");
          final int _cursorIndexOfFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_id");
          final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by");
          final int _cursorIndexOfCreatedUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_user_firstname");
          final int _cursorIndexOfCreatedUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_user_lastname");
          final int _cursorIndexOfFormTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template");
          final int _cursorIndexOfThing = CursorUtil.getColumnIndexOrThrow(_cursor, "thing");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          // The list is sized from the cursor's row count so it does not regrow while rows are
          // added.
          final List<OfflineFormData> _result = new ArrayList<OfflineFormData>(_cursor.getCount());
          // moveToNext starts before the first row. The loop visits each row once and does nothing
          // on an empty result.
          while(_cursor.moveToNext()) {
            final OfflineFormData _item;
            final URI _tmpId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfId);
            _tmpId = __offlineConverters.fromStringToURI(_tmp_1);
            final boolean _tmpSynced;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
            // Any non-zero synced value counts as true, matching the 1/0 written by insert.
            _tmpSynced = _tmp_2 != 0;
            final URI _tmpWorkspaceId;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfWorkspaceId);
            _tmpWorkspaceId = __offlineConverters.fromStringToURI(_tmp_3);
            final URI _tmpThingId;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfThingId);
            _tmpThingId = __offlineConverters.fromStringToURI(_tmp_4);
            final URI _tmpFormTemplateId;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfFormTemplateId);
            _tmpFormTemplateId = __offlineConverters.fromStringToURI(_tmp_5);
            final Date _tmpCreationDate;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfCreationDate);
            _tmpCreationDate = __offlineConverters.fromTimestamp(_tmp_6);
            final URI _tmpCreatedBy;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfCreatedBy);
            _tmpCreatedBy = __offlineConverters.fromStringToURI(_tmp_7);
            final String _tmpCreatedUserFirstName;
            _tmpCreatedUserFirstName = _cursor.getString(_cursorIndexOfCreatedUserFirstName);
            final String _tmpCreatedUserLastName;
            _tmpCreatedUserLastName = _cursor.getString(_cursorIndexOfCreatedUserLastName);
            final String _tmpFormTemplate;
            _tmpFormTemplate = _cursor.getString(_cursorIndexOfFormTemplate);
            final String _tmpThing;
            _tmpThing = _cursor.getString(_cursorIndexOfThing);
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            // Same parameter order as in getOne. Each row becomes a new object, and nothing ties
            // it back to the cursor once it is closed.
            _item = new OfflineFormData(_tmpId,_tmpSynced,_tmpWorkspaceId,_tmpThingId,_tmpFormTemplateId,_tmpCreationDate,_tmpCreatedBy,_tmpCreatedUserFirstName,_tmpCreatedUserLastName,_tmpFormTemplate,_tmpThing,_tmpData);
            _result.add(_item);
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
  public Single<List<OfflineFormData>> findByThing(final URI thingId) {
    final String _sql = "SELECT * FROM t_form_data where thing_id = ? order by datetime(creation_date) DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __offlineConverters.fromURIToString(thingId);
    if (_tmp == null) {
      // If the thing URI converts to null, thing_id = NULL matches no row and the Single emits an
      // empty list.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return Single.fromCallable(new Callable<List<OfflineFormData>>() {
      @Override
      public List<OfflineFormData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_id");
          final int _cursorIndexOfThingId = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_id");
          final int _cursorIndexOfFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_id");
          final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by");
          final int _cursorIndexOfCreatedUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_user_firstname");
          final int _cursorIndexOfCreatedUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_user_lastname");
          final int _cursorIndexOfFormTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template");
          final int _cursorIndexOfThing = CursorUtil.getColumnIndexOrThrow(_cursor, "thing");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          // When no row has this thing, the list is empty but still emitted, because
          // Single.fromCallable requires a non-null value.
          final List<OfflineFormData> _result = new ArrayList<OfflineFormData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OfflineFormData _item;
            final URI _tmpId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfId);
            _tmpId = __offlineConverters.fromStringToURI(_tmp_1);
            final boolean _tmpSynced;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_2 != 0;
            final URI _tmpWorkspaceId;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfWorkspaceId);
            _tmpWorkspaceId = __offlineConverters.fromStringToURI(_tmp_3);
            final URI _tmpThingId;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfThingId);
            _tmpThingId = __offlineConverters.fromStringToURI(_tmp_4);
            final URI _tmpFormTemplateId;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfFormTemplateId);
            _tmpFormTemplateId = __offlineConverters.fromStringToURI(_tmp_5);
            final Date _tmpCreationDate;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfCreationDate);
            _tmpCreationDate = __offlineConverters.fromTimestamp(_tmp_6);
            final URI _tmpCreatedBy;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfCreatedBy);
            _tmpCreatedBy = __offlineConverters.fromStringToURI(_tmp_7);
            final String _tmpCreatedUserFirstName;
            _tmpCreatedUserFirstName = _cursor.getString(_cursorIndexOfCreatedUserFirstName);
            final String _tmpCreatedUserLastName;
            _tmpCreatedUserLastName = _cursor.getString(_cursorIndexOfCreatedUserLastName);
            final String _tmpFormTemplate;
            _tmpFormTemplate = _cursor.getString(_cursorIndexOfFormTemplate);
            final String _tmpThing;
            _tmpThing = _cursor.getString(_cursorIndexOfThing);
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            _item = new OfflineFormData(_tmpId,_tmpSynced,_tmpWorkspaceId,_tmpThingId,_tmpFormTemplateId,_tmpCreationDate,_tmpCreatedBy,_tmpCreatedUserFirstName,_tmpCreatedUserLastName,_tmpFormTemplate,_tmpThing,_tmpData);
            _result.add(_item);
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
  public Single<List<OfflineFormData>> findAll() {
    final String _sql = "SELECT * FROM t_form_data";
    // Zero arguments, because this SQL has no placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<OfflineFormData>>() {
      @Override
      public List<OfflineFormData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_id");
          final int _cursorIndexOfThingId = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_id");
          final int _cursorIndexOfFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_id");
          final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by");
          final int _cursorIndexOfCreatedUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_user_firstname");
          final int _cursorIndexOfCreatedUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_user_lastname");
          final int _cursorIndexOfFormTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template");
          final int _cursorIndexOfThing = CursorUtil.getColumnIndexOrThrow(_cursor, "thing");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          // The list is presized to the full table row count, which is known once the query has
          // run.
          final List<OfflineFormData> _result = new ArrayList<OfflineFormData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OfflineFormData _item;
            final URI _tmpId;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfId);
            _tmpId = __offlineConverters.fromStringToURI(_tmp);
            final boolean _tmpSynced;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_1 != 0;
            final URI _tmpWorkspaceId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfWorkspaceId);
            _tmpWorkspaceId = __offlineConverters.fromStringToURI(_tmp_2);
            final URI _tmpThingId;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfThingId);
            _tmpThingId = __offlineConverters.fromStringToURI(_tmp_3);
            final URI _tmpFormTemplateId;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfFormTemplateId);
            _tmpFormTemplateId = __offlineConverters.fromStringToURI(_tmp_4);
            final Date _tmpCreationDate;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfCreationDate);
            _tmpCreationDate = __offlineConverters.fromTimestamp(_tmp_5);
            final URI _tmpCreatedBy;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfCreatedBy);
            _tmpCreatedBy = __offlineConverters.fromStringToURI(_tmp_6);
            final String _tmpCreatedUserFirstName;
            _tmpCreatedUserFirstName = _cursor.getString(_cursorIndexOfCreatedUserFirstName);
            final String _tmpCreatedUserLastName;
            _tmpCreatedUserLastName = _cursor.getString(_cursorIndexOfCreatedUserLastName);
            final String _tmpFormTemplate;
            _tmpFormTemplate = _cursor.getString(_cursorIndexOfFormTemplate);
            final String _tmpThing;
            _tmpThing = _cursor.getString(_cursorIndexOfThing);
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            _item = new OfflineFormData(_tmpId,_tmpSynced,_tmpWorkspaceId,_tmpThingId,_tmpFormTemplateId,_tmpCreationDate,_tmpCreatedBy,_tmpCreatedUserFirstName,_tmpCreatedUserLastName,_tmpFormTemplate,_tmpThing,_tmpData);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even if mapping a row throws partway through the
          // table.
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
  public Single<List<OfflineFormData>> findByDateBetween(final Date startDate, final Date endDate) {
    // Both sides go through datetime(), so stored text and arguments are compared as normalized
    // date-times rather than raw strings. If either argument becomes NULL, or startDate is after
    // endDate, BETWEEN is never true and the list is empty.
    final String _sql = "SELECT * FROM t_form_data WHERE datetime(creation_date) BETWEEN datetime(?) AND datetime(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __offlineConverters.dateToTimestamp(startDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // The second placeholder takes endDate. The bind order must follow the order of the question
    // marks in the SQL.
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __offlineConverters.dateToTimestamp(endDate);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    return Single.fromCallable(new Callable<List<OfflineFormData>>() {
      @Override
      public List<OfflineFormData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_id");
          final int _cursorIndexOfThingId = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_id");
          final int _cursorIndexOfFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_id");
          final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by");
          final int _cursorIndexOfCreatedUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_user_firstname");
          final int _cursorIndexOfCreatedUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_user_lastname");
          final int _cursorIndexOfFormTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template");
          final int _cursorIndexOfThing = CursorUtil.getColumnIndexOrThrow(_cursor, "thing");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          // The result has no ORDER BY, so records in the range come back in whatever order SQLite
          // returns them.
          final List<OfflineFormData> _result = new ArrayList<OfflineFormData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OfflineFormData _item;
            final URI _tmpId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfId);
            _tmpId = __offlineConverters.fromStringToURI(_tmp_2);
            final boolean _tmpSynced;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_3 != 0;
            final URI _tmpWorkspaceId;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfWorkspaceId);
            _tmpWorkspaceId = __offlineConverters.fromStringToURI(_tmp_4);
            final URI _tmpThingId;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfThingId);
            _tmpThingId = __offlineConverters.fromStringToURI(_tmp_5);
            final URI _tmpFormTemplateId;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfFormTemplateId);
            _tmpFormTemplateId = __offlineConverters.fromStringToURI(_tmp_6);
            final Date _tmpCreationDate;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfCreationDate);
            // The date is read back as stored, not in the normalized form that datetime() produced
            // for the comparison.
            _tmpCreationDate = __offlineConverters.fromTimestamp(_tmp_7);
            final URI _tmpCreatedBy;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfCreatedBy);
            _tmpCreatedBy = __offlineConverters.fromStringToURI(_tmp_8);
            final String _tmpCreatedUserFirstName;
            _tmpCreatedUserFirstName = _cursor.getString(_cursorIndexOfCreatedUserFirstName);
            final String _tmpCreatedUserLastName;
            _tmpCreatedUserLastName = _cursor.getString(_cursorIndexOfCreatedUserLastName);
            final String _tmpFormTemplate;
            _tmpFormTemplate = _cursor.getString(_cursorIndexOfFormTemplate);
            final String _tmpThing;
            _tmpThing = _cursor.getString(_cursorIndexOfThing);
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            _item = new OfflineFormData(_tmpId,_tmpSynced,_tmpWorkspaceId,_tmpThingId,_tmpFormTemplateId,_tmpCreationDate,_tmpCreatedBy,_tmpCreatedUserFirstName,_tmpCreatedUserLastName,_tmpFormTemplate,_tmpThing,_tmpData);
            _result.add(_item);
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
  public Single<List<OfflineFormData>> findByDateGreaterThan(final Date date) {
    final String _sql = "SELECT * FROM t_form_data WHERE datetime(creation_date) >= datetime(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __offlineConverters.dateToTimestamp(date);
    // A null converted date makes datetime(?) NULL, so no row compares true and the list is empty.
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return Single.fromCallable(new Callable<List<OfflineFormData>>() {
      @Override
      public List<OfflineFormData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_id");
          final int _cursorIndexOfThingId = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_id");
          final int _cursorIndexOfFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_id");
          final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by");
          final int _cursorIndexOfCreatedUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_user_firstname");
          final int _cursorIndexOfCreatedUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_user_lastname");
          final int _cursorIndexOfFormTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template");
          final int _cursorIndexOfThing = CursorUtil.getColumnIndexOrThrow(_cursor, "thing");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          // There is no ORDER BY, so the order of the results is not defined by this query.
          final List<OfflineFormData> _result = new ArrayList<OfflineFormData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OfflineFormData _item;
            final URI _tmpId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfId);
            _tmpId = __offlineConverters.fromStringToURI(_tmp_1);
            final boolean _tmpSynced;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_2 != 0;
            final URI _tmpWorkspaceId;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfWorkspaceId);
            _tmpWorkspaceId = __offlineConverters.fromStringToURI(_tmp_3);
            final URI _tmpThingId;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfThingId);
            _tmpThingId = __offlineConverters.fromStringToURI(_tmp_4);
            final URI _tmpFormTemplateId;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfFormTemplateId);
            _tmpFormTemplateId = __offlineConverters.fromStringToURI(_tmp_5);
            final Date _tmpCreationDate;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfCreationDate);
            _tmpCreationDate = __offlineConverters.fromTimestamp(_tmp_6);
            final URI _tmpCreatedBy;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfCreatedBy);
            _tmpCreatedBy = __offlineConverters.fromStringToURI(_tmp_7);
            final String _tmpCreatedUserFirstName;
            _tmpCreatedUserFirstName = _cursor.getString(_cursorIndexOfCreatedUserFirstName);
            final String _tmpCreatedUserLastName;
            _tmpCreatedUserLastName = _cursor.getString(_cursorIndexOfCreatedUserLastName);
            final String _tmpFormTemplate;
            _tmpFormTemplate = _cursor.getString(_cursorIndexOfFormTemplate);
            final String _tmpThing;
            _tmpThing = _cursor.getString(_cursorIndexOfThing);
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            _item = new OfflineFormData(_tmpId,_tmpSynced,_tmpWorkspaceId,_tmpThingId,_tmpFormTemplateId,_tmpCreationDate,_tmpCreatedBy,_tmpCreatedUserFirstName,_tmpCreatedUserLastName,_tmpFormTemplate,_tmpThing,_tmpData);
            _result.add(_item);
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
  public Single<List<OfflineFormData>> findByDateLessThan(final Date date) {
    final String _sql = "SELECT * FROM t_form_data WHERE datetime(creation_date) <= datetime(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __offlineConverters.dateToTimestamp(date);
    // As in the other date finders, a null converted date gives an empty result instead of an
    // error.
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return Single.fromCallable(new Callable<List<OfflineFormData>>() {
      @Override
      public List<OfflineFormData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_id");
          final int _cursorIndexOfThingId = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_id");
          final int _cursorIndexOfFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_id");
          final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by");
          final int _cursorIndexOfCreatedUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_user_firstname");
          final int _cursorIndexOfCreatedUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_user_lastname");
          final int _cursorIndexOfFormTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template");
          final int _cursorIndexOfThing = CursorUtil.getColumnIndexOrThrow(_cursor, "thing");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          // Rows whose stored date datetime() cannot parse compare as NULL and are left out of
          // this list.
          final List<OfflineFormData> _result = new ArrayList<OfflineFormData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OfflineFormData _item;
            final URI _tmpId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfId);
            _tmpId = __offlineConverters.fromStringToURI(_tmp_1);
            final boolean _tmpSynced;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_2 != 0;
            final URI _tmpWorkspaceId;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfWorkspaceId);
            _tmpWorkspaceId = __offlineConverters.fromStringToURI(_tmp_3);
            final URI _tmpThingId;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfThingId);
            _tmpThingId = __offlineConverters.fromStringToURI(_tmp_4);
            final URI _tmpFormTemplateId;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfFormTemplateId);
            _tmpFormTemplateId = __offlineConverters.fromStringToURI(_tmp_5);
            final Date _tmpCreationDate;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfCreationDate);
            _tmpCreationDate = __offlineConverters.fromTimestamp(_tmp_6);
            final URI _tmpCreatedBy;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfCreatedBy);
            _tmpCreatedBy = __offlineConverters.fromStringToURI(_tmp_7);
            final String _tmpCreatedUserFirstName;
            _tmpCreatedUserFirstName = _cursor.getString(_cursorIndexOfCreatedUserFirstName);
            final String _tmpCreatedUserLastName;
            _tmpCreatedUserLastName = _cursor.getString(_cursorIndexOfCreatedUserLastName);
            final String _tmpFormTemplate;
            _tmpFormTemplate = _cursor.getString(_cursorIndexOfFormTemplate);
            final String _tmpThing;
            _tmpThing = _cursor.getString(_cursorIndexOfThing);
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            _item = new OfflineFormData(_tmpId,_tmpSynced,_tmpWorkspaceId,_tmpThingId,_tmpFormTemplateId,_tmpCreationDate,_tmpCreatedBy,_tmpCreatedUserFirstName,_tmpCreatedUserLastName,_tmpFormTemplate,_tmpThing,_tmpData);
            _result.add(_item);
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
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM t_form_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws here if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) returns exactly one row even on an empty table, where the value is 0, so the
      // count is read from column 0 of the first row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
