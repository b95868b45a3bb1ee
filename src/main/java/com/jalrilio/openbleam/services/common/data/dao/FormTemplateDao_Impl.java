/*
 * Stores, reads and removes form drafts in t_form_template_draft, with each row keyed by its
 * template, thing and user ids. The constructor builds an insertion adapter and a deletion adapter
 * once, and insertOrReplace and delete each run their adapter inside a transaction of their own.
 * Ids are URIs in the draft and strings in the table, converted by Converters, and the form values
 * map is stored as one string. getFormTemplateDraftByIds binds its three ids at once but only
 * queries when its Single is subscribed.
 */
package com.jalrilio.openbleam.services.common.data.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalrilio.openbleam.services.common.data.Converters;
import com.jalrilio.openbleam.services.common.data.model.form.FormTemplateDraft;

import io.reactivex.Single;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FormTemplateDao_Impl implements FormTemplateDao {
  // Shared with both adapters, so reads and writes go to the same database and its transactions.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfFormTemplateDraft;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFormTemplateDraft;

  public FormTemplateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFormTemplateDraft = new EntityInsertionAdapter<FormTemplateDraft>(__db) {
      @Override
      public String createQuery() {
        // One draft per template, thing and user: a new draft for the same three ids replaces
        // the old one.
        return "INSERT OR REPLACE INTO `t_form_template_draft`(`form_template_id`,`thing_id`,`user_id`,`form_values`) VALUES (?,?,?,?)";
      }

      // Indexes 1 to 4 follow the column list of the INSERT. The three URIs and the values map are
      // turned into strings by Converters, and a null result is bound as SQL NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, FormTemplateDraft value) {
        final String _tmp;
        _tmp = Converters.fromURIToString(value.getFormTemplateId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = Converters.fromURIToString(value.getThingId());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = Converters.fromURIToString(value.getUserId());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = Converters.fromMapOfStringObjectToString(value.getValues());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_3);
        }
      }
    };
    this.__deletionAdapterOfFormTemplateDraft = new EntityDeletionOrUpdateAdapter<FormTemplateDraft>(__db) {
      @Override
      public String createQuery() {
        // Only the three ids are matched and the form values play no part, so a draft that holds
        // just the right ids is enough to delete the stored one.
        return "DELETE FROM `t_form_template_draft` WHERE `form_template_id` = ? AND `thing_id` = ? AND `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormTemplateDraft value) {
        final String _tmp;
        _tmp = Converters.fromURIToString(value.getFormTemplateId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = Converters.fromURIToString(value.getThingId());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = Converters.fromURIToString(value.getUserId());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_2);
        }
      }
    };
  }

  // Returns the SQLite row id of the row written. Because of REPLACE, a draft whose three ids are
  // already stored drops the old row before the new one goes in. If the adapter throws,
  // setTransactionSuccessful is skipped and endTransaction rolls the write back.
  @Override
  public long insertOrReplace(final FormTemplateDraft formTemplateDraft) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfFormTemplateDraft.insertAndReturnId(formTemplateDraft);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // A draft that matches no row deletes nothing and raises no error.
  @Override
  public void delete(final FormTemplateDraft formTemplateDraft) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFormTemplateDraft.handle(formTemplateDraft);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The ids here are plain strings, so they must be in the form Converters.fromURIToString wrote
  // them or no row matches. A null id binds SQL NULL, and NULL = NULL is never true in SQL, so
  // such a lookup always ends in EmptyResultSetException.
  @Override
  public Single<FormTemplateDraft> getFormTemplateDraftByIds(final String formTemplateId, final String thingId, final String userId) {
    final String _sql = "SELECT * FROM t_form_template_draft WHERE form_template_id = ? AND thing_id = ? AND user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (formTemplateId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formTemplateId);
    }
    _argIndex = 2;
    if (thingId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, thingId);
    }
    _argIndex = 3;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Nothing runs until subscription, and each subscription runs the query again with the ids
    // bound above.
    return Single.fromCallable(new Callable<FormTemplateDraft>() {
      @Override
      public FormTemplateDraft call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Columns are looked up by name, so the read does not depend on the column order of the
          // table.
          final int _cursorIndexOfFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_id");
          final int _cursorIndexOfThingId = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfValues = CursorUtil.getColumnIndexOrThrow(_cursor, "form_values");
          final FormTemplateDraft _result;
          // Only the first row is read and turned back into a draft, with the ids as URIs and the
          // values as a map.
          if(_cursor.moveToFirst()) {
            final URI _tmpFormTemplateId;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfFormTemplateId);
            _tmpFormTemplateId = Converters.fromStringToURI(_tmp);
            final URI _tmpThingId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfThingId);
            _tmpThingId = Converters.fromStringToURI(_tmp_1);
            final URI _tmpUserId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = Converters.fromStringToURI(_tmp_2);
            final Map<String, Object> _tmpValues;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfValues);
            _tmpValues = Converters.fromStringToMapOfStringObject(_tmp_3);
            _result = new FormTemplateDraft(_tmpFormTemplateId,_tmpThingId,_tmpUserId,_tmpValues);
          } else {
            _result = null;
          }
          // A missing row leaves _result null, and that becomes an error here because a Single
          // cannot emit null.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement goes back to Room's pool only when this Callable is finalized, so repeated
      // subscriptions keep using the same bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
