/*
 * Maps the User entity to the t_user table through the RoomDatabase it is given. One insertion
 * adapter and two delete/update adapters are built once in the constructor and reused for every
 * write. Each write method opens a transaction, hands the User to its adapter, which binds fields
 * to placeholders in column order, and then commits. getUser reads the first row lazily inside a
 * Single and rebuilds the User with the constructor plus setters. Lists, JSON, roles and the URI
 * id pass through Converters as strings in both directions, and the two booleans are stored as 0
 * or 1.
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
import com.jalrilio.openbleam.services.common.data.model.Role;
import com.jalrilio.openbleam.services.common.data.model.User;
import com.jalrilio.openbleam.services.common.data.model.Workspace;

import io.reactivex.Single;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // Shared with the three adapters, so the writes and the read use the same database and its
  // transactions.
  private final RoomDatabase __db;

  // Prepared once and reused; it binds all sixteen columns for INSERT OR REPLACE.
  private final EntityInsertionAdapter __insertionAdapterOfUser;

  // Deletes by id only; the other fields of the User passed in are ignored.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUser;

  // Rewrites every column of the row whose id equals the User's id.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUser;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // A row that clashes with the new one on a key is removed first and the new row is
        // inserted. So inserting a User whose id is already stored overwrites all sixteen columns
        // instead of failing.
        return "INSERT OR REPLACE INTO `t_user`(`id`,`email`,`first_name`,`last_name`,`avatar`,`organization_name`,`organization_logo`,`external_id`,`country`,`phone`,`labels`,`additional_properties`,`disabled`,`verified`,`organization_roles`,`workspace_roles`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder n takes the n-th column of the list above, so any change to that list must
      // shift the indexes here too. Null fields become SQL NULL, and the URI id is turned into its
      // string form first.
      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        final String _tmp;
        _tmp = Converters.fromURIToString(value.getId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getEmail() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEmail());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastName());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAvatar());
        }
        if (value.getOrganizationName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOrganizationName());
        }
        if (value.getOrganizationLogo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOrganizationLogo());
        }
        if (value.getExternalId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExternalId());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCountry());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPhone());
        }
        // Labels, additional properties and both role fields are stored as strings made by
        // Converters. A null from a converter is kept as NULL, not as empty text.
        final String _tmp_1;
        _tmp_1 = Converters.fromListOfStringToString(value.getLabels());
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = Converters.fromJSONObjectToString(value.getAdditionalProperties());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_2);
        }
        // SQLite has no boolean type, so disabled and verified are stored as 1 for true and 0 for
        // false and are never NULL.
        final int _tmp_3;
        _tmp_3 = value.isDisabled() ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isVerified() ? 1 : 0;
        stmt.bindLong(14, _tmp_4);
        final String _tmp_5;
        _tmp_5 = Converters.fromListOfRoleToString(value.getOrganizationRoles());
        if (_tmp_5 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = Converters.fromMapOfWorkspaceRolesToString(value.getWorkspaceRoles());
        if (_tmp_6 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_6);
        }
      }
    };
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // Because only the id is matched, a User built with just the right id is enough to remove
        // the stored row. If no row has that id, nothing is removed and no error is raised.
        return "DELETE FROM `t_user` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        final String _tmp;
        _tmp = Converters.fromURIToString(value.getId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure cancel this statement and raise an error. The row is
        // found by the User's current id, and that same id is written back into the id column, so
        // update can change every field but the id. A User whose id is not stored changes no row.
        return "UPDATE OR ABORT `t_user` SET `id` = ?,`email` = ?,`first_name` = ?,`last_name` = ?,`avatar` = ?,`organization_name` = ?,`organization_logo` = ?,`external_id` = ?,`country` = ?,`phone` = ?,`labels` = ?,`additional_properties` = ?,`disabled` = ?,`verified` = ?,`organization_roles` = ?,`workspace_roles` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        final String _tmp;
        _tmp = Converters.fromURIToString(value.getId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getEmail() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEmail());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastName());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAvatar());
        }
        if (value.getOrganizationName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOrganizationName());
        }
        if (value.getOrganizationLogo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOrganizationLogo());
        }
        if (value.getExternalId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExternalId());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCountry());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPhone());
        }
        final String _tmp_1;
        _tmp_1 = Converters.fromListOfStringToString(value.getLabels());
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = Converters.fromJSONObjectToString(value.getAdditionalProperties());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_2);
        }
        final int _tmp_3;
        _tmp_3 = value.isDisabled() ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isVerified() ? 1 : 0;
        stmt.bindLong(14, _tmp_4);
        final String _tmp_5;
        _tmp_5 = Converters.fromListOfRoleToString(value.getOrganizationRoles());
        if (_tmp_5 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = Converters.fromMapOfWorkspaceRolesToString(value.getWorkspaceRoles());
        if (_tmp_6 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_6);
        }
        // The seventeenth placeholder is the WHERE id. It is read from getId a second time, so the
        // SET and WHERE values match.
        final String _tmp_7;
        _tmp_7 = Converters.fromURIToString(value.getId());
        if (_tmp_7 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_7);
        }
      }
    };
  }

  // assertNotSuspendingTransaction checks that the call is not made inside a suspending
  // transaction. The write then runs in a transaction that commits only if
  // setTransactionSuccessful is reached. If the adapter throws, that call is skipped and
  // endTransaction in finally rolls the insert back. update and deleteUser follow the same
  // pattern.
  @Override
  public void insert(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Uses the update adapter, so it only changes a row whose id equals the User's id and never
  // inserts one; a User not stored yet needs insert.
  @Override
  public void update(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUser(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The query is built now with no arguments, but it runs only when the Single is subscribed, on
  // the subscribing thread, and again on each new subscription. An empty table reaches the throw
  // at the end rather than emitting null, since a Single cannot carry null.
  @Override
  public Single<User> getUser() {
    final String _sql = "SELECT * FROM t_user LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<User>() {
      @Override
      public User call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column indexes are looked up by name on each run, so the column order of SELECT * does
          // not matter. A missing column throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfOrganizationName = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_name");
          final int _cursorIndexOfOrganizationLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_logo");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_id");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
          final int _cursorIndexOfAdditionalProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_properties");
          final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "disabled");
          final int _cursorIndexOfVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
          final int _cursorIndexOfOrganizationRoles = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_roles");
          final int _cursorIndexOfWorkspaceRoles = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_roles");
          final User _result;
          // Only the first row is read. Text columns are copied straight across, while labels,
          // additional properties and both role columns are rebuilt by Converters from the strings
          // the adapters wrote.
          if(_cursor.moveToFirst()) {
            final URI _tmpId;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfId);
            _tmpId = Converters.fromStringToURI(_tmp);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpFirstName;
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            final String _tmpLastName;
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            final String _tmpAvatar;
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            final String _tmpOrganizationName;
            _tmpOrganizationName = _cursor.getString(_cursorIndexOfOrganizationName);
            final String _tmpOrganizationLogo;
            _tmpOrganizationLogo = _cursor.getString(_cursorIndexOfOrganizationLogo);
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final List<String> _tmpLabels;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfLabels);
            _tmpLabels = Converters.fromStringToListOfString(_tmp_1);
            final JSONObject _tmpAdditionalProperties;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfAdditionalProperties);
            _tmpAdditionalProperties = Converters.fromStringToJSONObject(_tmp_2);
            final boolean _tmpDisabled;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDisabled);
            // Any non-zero value reads as true, matching the 1 the adapters store, and 0 reads as
            // false.
            _tmpDisabled = _tmp_3 != 0;
            final boolean _tmpVerified;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfVerified);
            _tmpVerified = _tmp_4 != 0;
            final List<Role> _tmpOrganizationRoles;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfOrganizationRoles);
            _tmpOrganizationRoles = Converters.fromStringToListOfRole(_tmp_5);
            final Map<Workspace, List<Role>> _tmpWorkspaceRoles;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfWorkspaceRoles);
            _tmpWorkspaceRoles = Converters.fromStringToMapOfWorkspaceRoles(_tmp_6);
            // The constructor takes email, then last name, then first name; swapping the last two
            // arguments would silently swap the names. Every other field, the id included, is
            // filled in by setters afterwards.
            _result = new User(_tmpEmail,_tmpLastName,_tmpFirstName);
            _result.setId(_tmpId);
            _result.setAvatar(_tmpAvatar);
            _result.setOrganizationName(_tmpOrganizationName);
            _result.setOrganizationLogo(_tmpOrganizationLogo);
            _result.setExternalId(_tmpExternalId);
            _result.setCountry(_tmpCountry);
            _result.setPhone(_tmpPhone);
            _result.setLabels(_tmpLabels);
            _result.setAdditionalProperties(_tmpAdditionalProperties);
            _result.setDisabled(_tmpDisabled);
            _result.setVerified(_tmpVerified);
            _result.setOrganizationRoles(_tmpOrganizationRoles);
            _result.setWorkspaceRoles(_tmpWorkspaceRoles);
          } else {
            _result = null;
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a converter or the empty-result check
          // throws.
          _cursor.close();
        }
      }

      // The pooled statement is handed back only when this Callable is finalized, not after each
      // run, so every subscription reuses the same acquired statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
