/*
 * Maps Scan objects to rows of the t_scan table in a Room database, and maps those rows back to
 * Scan objects. Each write method runs inside its own transaction. Insert, update and
 * delete-by-key go through entity adapters that bind a Scan's fields to numbered parameters. The
 * three bulk deletes go through shared compiled statements that are acquired, bound, run and
 * released. The two queries bind their arguments when called, but they only run and build Scan,
 * Thing and Bleam objects when the returned Single is subscribed. The nested Thing and Bleam
 * objects are flattened into columns of the same row, and read back from those columns.
 */
package com.jalrilio.openbleam.services.common.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalrilio.openbleam.services.common.data.Converters;
import com.jalrilio.openbleam.services.common.data.model.Bleam;
import com.jalrilio.openbleam.services.common.data.model.Scan;
import com.jalrilio.openbleam.services.common.data.model.Thing;

import io.reactivex.Single;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScanDao_Impl implements ScanDao {
  // The database that every adapter and shared statement here is built on, and whose begin/end
  // transaction calls wrap each write method.
  private final RoomDatabase __db;

  // Compiles and runs the INSERT OR REPLACE statement, with a Scan's fields bound to parameters 1
  // to 19 in the column order of its query.
  private final EntityInsertionAdapter __insertionAdapterOfScan;

  // Deletes one row per Scan, matched by the string form of its id.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfScan;

  // Rewrites every column of the row whose id matches, binding 20 parameters: the 19 column values
  // plus the id again for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfScan;

  // A single compiled statement reused across calls; each acquire must be paired with a release,
  // which the delete methods do in their finally blocks.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByThingId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUbcode;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds all adapters and shared statements up front against the given database, so every later
  // call reuses their SQL instead of rebuilding it.
  public ScanDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScan = new EntityInsertionAdapter<Scan>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the parameter positions that bind() uses, so adding, removing or
        // reordering a column means renumbering every bindX call below. OR REPLACE means a row
        // that clashes on a unique key is removed and the new one is written in its place.
        return "INSERT OR REPLACE INTO `t_scan`(`date_created`,`date_updated`,`cover_design_url`,`cover_design_md5`,`cover_template_url`,`cover_template_md5`,`bindings`,`cover_sources`,`user_id`,`event_id`,`id`,`thing_id`,`thing_name`,`thing_image_url`,`thing_metadataAttributes`,`workspaceId`,`ubcode`,`image_href`,`externalId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Scan value) {
        // Dates are stored as the string Converters.dateToTimestamp returns; a null result is
        // stored as SQL NULL rather than passed to bindString.
        final String _tmp;
        _tmp = Converters.dateToTimestamp(value.getCreatedDate());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.getUpdatedDate());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        // Plain string fields are bound as they are, with null checked first because bindString is
        // not given a null here.
        if (value.getCoverDesignUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCoverDesignUrl());
        }
        if (value.getCoverDesignMd5() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCoverDesignMd5());
        }
        if (value.getCoverTemplateUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCoverTemplateUrl());
        }
        if (value.getCoverTemplateMd5() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCoverTemplateMd5());
        }
        if (value.getBindings() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBindings());
        }
        if (value.getCoverSources() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCoverSources());
        }
        // URI fields go through Converters.fromURIToString, and whatever string comes back is what
        // the LIKE filters in the delete and query methods later compare against.
        final String _tmp_2;
        _tmp_2 = Converters.fromURIToString(value.getUserId());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = Converters.fromURIToString(value.getEventId());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = Converters.fromURIToString(value.getId());
        if (_tmp_4 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_4);
        }
        // Thing is flattened into parameters 12 to 16 (thing_id, thing_name, thing_image_url,
        // thing_metadataAttributes, workspaceId), all in this same row.
        final Thing _tmpThing = value.getThing();
        if (_tmpThing != null) {
          final String _tmp_5;
          _tmp_5 = Converters.fromURIToString(_tmpThing.getId());
          if (_tmp_5 == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmp_5);
          }
          if (_tmpThing.getName() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpThing.getName());
          }
          if (_tmpThing.getImage_url() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpThing.getImage_url());
          }
          final String _tmp_6;
          // The whole metadata map is serialized into one text column by the converter, so it can
          // only be filtered or compared as a single string, not key by key.
          _tmp_6 = Converters.fromMapOfStringStringToString(_tmpThing.getMetadataAttributes());
          if (_tmp_6 == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmp_6);
          }
          final String _tmp_7;
          _tmp_7 = Converters.fromURIToString(_tmpThing.getWorkspaceId());
          if (_tmp_7 == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmp_7);
          }
        } else {
          // A missing Thing still has to fill its five positions, or those parameters would not be
          // set by this bind. On read, a row whose five Thing columns are all NULL comes back with
          // a null Thing.
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
        // Bleam fills parameters 17 to 19 (ubcode, image_href, externalId). For example, a Bleam
        // with ubcode "A1" and no image or external id binds "A1", NULL, NULL.
        final Bleam _tmpBleam = value.getBleam();
        if (_tmpBleam != null) {
          if (_tmpBleam.getUbcode() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpBleam.getUbcode());
          }
          if (_tmpBleam.getImageHref() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpBleam.getImageHref());
          }
          if (_tmpBleam.getExternalId() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpBleam.getExternalId());
          }
        } else {
          // A null Bleam is stored as three NULLs. The read side still builds a Bleam from those
          // columns, so after a round trip it comes back as a Bleam whose three fields are null,
          // not as a null Bleam.
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
        }
      }
    };
    this.__deletionAdapterOfScan = new EntityDeletionOrUpdateAdapter<Scan>(__db) {
      @Override
      public String createQuery() {
        // The row is matched by id only; the Scan's other fields play no part in which row is
        // removed.
        return "DELETE FROM `t_scan` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Scan value) {
        // The id goes through the same URI converter used at insert time, so the WHERE value
        // equals the stored id string for the same URI. If the converter returns null, the value
        // is bound as NULL, and `id = NULL` matches no row in SQL.
        final String _tmp;
        _tmp = Converters.fromURIToString(value.getId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
      }
    };
    this.__updateAdapterOfScan = new EntityDeletionOrUpdateAdapter<Scan>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint violation stops this statement and rolls back its changes.
        // If no row has the given id, the statement changes nothing and raises no error, since the
        // row count it returns is ignored by update().
        return "UPDATE OR ABORT `t_scan` SET `date_created` = ?,`date_updated` = ?,`cover_design_url` = ?,`cover_design_md5` = ?,`cover_template_url` = ?,`cover_template_md5` = ?,`bindings` = ?,`cover_sources` = ?,`user_id` = ?,`event_id` = ?,`id` = ?,`thing_id` = ?,`thing_name` = ?,`thing_image_url` = ?,`thing_metadataAttributes` = ?,`workspaceId` = ?,`ubcode` = ?,`image_href` = ?,`externalId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Scan value) {
        final String _tmp;
        _tmp = Converters.dateToTimestamp(value.getCreatedDate());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.getUpdatedDate());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        if (value.getCoverDesignUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCoverDesignUrl());
        }
        if (value.getCoverDesignMd5() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCoverDesignMd5());
        }
        if (value.getCoverTemplateUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCoverTemplateUrl());
        }
        if (value.getCoverTemplateMd5() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCoverTemplateMd5());
        }
        if (value.getBindings() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBindings());
        }
        if (value.getCoverSources() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCoverSources());
        }
        final String _tmp_2;
        _tmp_2 = Converters.fromURIToString(value.getUserId());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = Converters.fromURIToString(value.getEventId());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_3);
        }
        final String _tmp_4;
        // The id column is also set, to the same value that is bound again at parameter 20, so an
        // update keeps the row's key as it is.
        _tmp_4 = Converters.fromURIToString(value.getId());
        if (_tmp_4 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_4);
        }
        final Thing _tmpThing = value.getThing();
        if (_tmpThing != null) {
          final String _tmp_5;
          _tmp_5 = Converters.fromURIToString(_tmpThing.getId());
          if (_tmp_5 == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmp_5);
          }
          if (_tmpThing.getName() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpThing.getName());
          }
          if (_tmpThing.getImage_url() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpThing.getImage_url());
          }
          final String _tmp_6;
          _tmp_6 = Converters.fromMapOfStringStringToString(_tmpThing.getMetadataAttributes());
          if (_tmp_6 == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmp_6);
          }
          final String _tmp_7;
          _tmp_7 = Converters.fromURIToString(_tmpThing.getWorkspaceId());
          if (_tmp_7 == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmp_7);
          }
        } else {
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
        final Bleam _tmpBleam = value.getBleam();
        if (_tmpBleam != null) {
          if (_tmpBleam.getUbcode() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpBleam.getUbcode());
          }
          if (_tmpBleam.getImageHref() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpBleam.getImageHref());
          }
          if (_tmpBleam.getExternalId() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpBleam.getExternalId());
          }
        } else {
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
        }
        final String _tmp_8;
        // Parameter 20 is the WHERE id value. It is computed separately from parameter 11, but
        // from the same getId() value and converter.
        _tmp_8 = Converters.fromURIToString(value.getId());
        if (_tmp_8 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_8);
        }
      }
    };
    this.__preparedStmtOfDeleteByThingId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE, not =, so `%` and `_` in the bound value act as wildcards, and ASCII letters match
        // regardless of case under SQLite's default LIKE. For example, a thing id string "t_1"
        // also matches a row whose thing_id is "tX1".
        final String _query = "DELETE FROM t_scan WHERE thing_id LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUbcode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same LIKE matching as above, here applied to the ubcode taken from the Bleam columns.
        final String _query = "DELETE FROM t_scan WHERE ubcode LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only the rows whose user_id matches the bound value under LIKE rules, not the
        // whole table.
        final String _query = "DELETE FROM t_scan WHERE user_id LIKE ?";
        return _query;
      }
    };
  }

  // Returns the SQLite row id of the written row; with OR REPLACE, this is the id of the new row
  // even when an older row was replaced.
  @Override
  public long insert(final Scan scan) {
    // Room throws here if it is called from inside a suspending transaction, which would clash
    // with the blocking transaction begun below.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfScan.insertAndReturnId(scan);
      // Marking success before the finally block is what makes endTransaction commit. If
      // insertAndReturnId throws, this line is skipped, and the transaction is rolled back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row with this Scan's id in its own transaction. The number of rows removed is not
  // returned, so a missing row is silent.
  @Override
  public void delete(final Scan scan) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfScan.handle(scan);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates all columns of the row with this Scan's id in its own transaction. The affected-row
  // count is discarded, so updating a Scan that was never inserted does nothing and does not fail.
  @Override
  public void update(final Scan scan) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfScan.handle(scan);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes every Scan whose thing_id matches the converted URI under LIKE rules. A null result
  // from the converter is bound as NULL, and `LIKE NULL` matches no row.
  @Override
  public void deleteByThingId(final URI thingId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts, and it is released only
    // after endTransaction, so it is never handed back while still in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByThingId.acquire();
    int _argIndex = 1;
    final String _tmp;
    _tmp = Converters.fromURIToString(thingId);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release sits in finally, after the transaction ends, so the shared statement goes back
      // for reuse even when the delete throws.
      __preparedStmtOfDeleteByThingId.release(_stmt);
    }
  }

  // The ubcode is bound as given, with no converter. Because of LIKE, wildcard characters in it
  // can widen the match to more than one ubcode.
  @Override
  public void deleteByUbcode(final String ubcode) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUbcode.acquire();
    int _argIndex = 1;
    if (ubcode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, ubcode);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUbcode.release(_stmt);
    }
  }

  // Clears the Scans of one user, matched by user_id under LIKE rules. A null or wildcard-bearing
  // user id changes which rows go, in the same way as in the other LIKE deletes.
  @Override
  public void deleteAll(final URI userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    final String _tmp;
    _tmp = Converters.fromURIToString(userId);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Builds the query and binds the user id right away, but runs it only when the Single is
  // subscribed. It emits the rows with the newest date_updated first, or an empty list when
  // nothing matches.
  @Override
  public Single<List<Scan>> getAllByUserOrderByUpdateDate(final URI userId) {
    // DESC sorts on the stored date_updated values, which are the strings from
    // Converters.dateToTimestamp. The order therefore follows time only as far as that string
    // format sorts that way.
    final String _sql = "SELECT * FROM t_scan WHERE user_id LIKE ? ORDER BY date_updated DESC";
    // Borrows a pooled query object with room for one argument. It is given back in finalize
    // below, not after each run, so the same Single can be subscribed more than once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = Converters.fromURIToString(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return Single.fromCallable(new Callable<List<Scan>>() {
      @Override
      public List<Scan> call() throws Exception {
        // Runs on whatever thread subscribes to the Single, since fromCallable adds no scheduler
        // of its own.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name once per run, so a missing column fails here
          // with an exception instead of reading the wrong field later.
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
          final int _cursorIndexOfUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date_updated");
          final int _cursorIndexOfCoverDesignUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_design_url");
          final int _cursorIndexOfCoverDesignMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_design_md5");
          final int _cursorIndexOfCoverTemplateUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_template_url");
          final int _cursorIndexOfCoverTemplateMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_template_md5");
          final int _cursorIndexOfBindings = CursorUtil.getColumnIndexOrThrow(_cursor, "bindings");
          final int _cursorIndexOfCoverSources = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_sources");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_name");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_image_url");
          final int _cursorIndexOfMetadataAttributes = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_metadataAttributes");
          final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspaceId");
          final int _cursorIndexOfUbcode = CursorUtil.getColumnIndexOrThrow(_cursor, "ubcode");
          final int _cursorIndexOfImageHref = CursorUtil.getColumnIndexOrThrow(_cursor, "image_href");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          // The list is sized from the row count up front. A query with no matches returns an
          // empty list, not null and not an error.
          final List<Scan> _result = new ArrayList<Scan>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Scan _item;
            final java.util.Date _tmpCreatedDate;
            final String _tmp_1;
            // Each Date and URI is rebuilt from its stored string through the inverse of the
            // converter that was used on write.
            _tmp_1 = _cursor.getString(_cursorIndexOfCreatedDate);
            _tmpCreatedDate = Converters.fromTimestamp(_tmp_1);
            final String _tmpCoverDesignUrl;
            _tmpCoverDesignUrl = _cursor.getString(_cursorIndexOfCoverDesignUrl);
            final String _tmpCoverDesignMd5;
            _tmpCoverDesignMd5 = _cursor.getString(_cursorIndexOfCoverDesignMd5);
            final String _tmpCoverTemplateUrl;
            _tmpCoverTemplateUrl = _cursor.getString(_cursorIndexOfCoverTemplateUrl);
            final String _tmpCoverTemplateMd5;
            _tmpCoverTemplateMd5 = _cursor.getString(_cursorIndexOfCoverTemplateMd5);
            final String _tmpBindings;
            _tmpBindings = _cursor.getString(_cursorIndexOfBindings);
            final String _tmpCoverSources;
            _tmpCoverSources = _cursor.getString(_cursorIndexOfCoverSources);
            final URI _tmpUserId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = Converters.fromStringToURI(_tmp_2);
            final URI _tmpEventId;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfEventId);
            _tmpEventId = Converters.fromStringToURI(_tmp_3);
            final Thing _tmpThing;
            // The Thing is left null only when all five of its columns are NULL. If any one is
            // set, a Thing is built, and its other fields may be null.
            if (((_cursor.isNull(_cursorIndexOfId_1)) && (_cursor.isNull(_cursorIndexOfName)) && (_cursor.isNull(_cursorIndexOfImageUrl)) && (_cursor.isNull(_cursorIndexOfMetadataAttributes)) && (_cursor.isNull(_cursorIndexOfWorkspaceId)))) {
              _tmpThing = null;
            } else {
              final URI _tmpId;
              final String _tmp_4;
              _tmp_4 = _cursor.getString(_cursorIndexOfId_1);
              _tmpId = Converters.fromStringToURI(_tmp_4);
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              // The id and name go through the constructor; the image URL, metadata map and
              // workspace id are applied through setters after it.
              _tmpThing = new Thing(_tmpId,_tmpName);
              _tmpThing.setImage_url(_cursor.getString(_cursorIndexOfImageUrl));
              final Map<String, String> _tmp_5;
              final String _tmp_6;
              _tmp_6 = _cursor.getString(_cursorIndexOfMetadataAttributes);
              _tmp_5 = Converters.fromStringToMapOfStringString(_tmp_6);
              _tmpThing.setMetadataAttributes(_tmp_5);
              final URI _tmp_7;
              final String _tmp_8;
              _tmp_8 = _cursor.getString(_cursorIndexOfWorkspaceId);
              _tmp_7 = Converters.fromStringToURI(_tmp_8);
              _tmpThing.setWorkspaceId(_tmp_7);
            }
            final Bleam _tmpBleam;
            final String _tmpUbcode;
            _tmpUbcode = _cursor.getString(_cursorIndexOfUbcode);
            final String _tmpImageHref;
            _tmpImageHref = _cursor.getString(_cursorIndexOfImageHref);
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            // A Bleam is built for every row, even when all three of its columns are NULL.
            _tmpBleam = new Bleam(_tmpUbcode,_tmpImageHref,_tmpExternalId);
            // The constructor takes neither the updated date nor the id. Both are read and set
            // below, so the returned Scan holds the values stored in the row.
            _item = new Scan(_tmpCreatedDate,_tmpCoverDesignUrl,_tmpCoverDesignMd5,_tmpCoverTemplateUrl,_tmpCoverTemplateMd5,_tmpBindings,_tmpCoverSources,_tmpUserId,_tmpEventId,_tmpBleam,_tmpThing);
            final java.util.Date _tmpUpdatedDate;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfUpdatedDate);
            _tmpUpdatedDate = Converters.fromTimestamp(_tmp_9);
            _item.setUpdatedDate(_tmpUpdatedDate);
            final URI _tmpId_1;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfId);
            _tmpId_1 = Converters.fromStringToURI(_tmp_10);
            // The row's id is set last, so it is the value the Scan carries into any later
            // update() or delete().
            _item.setId(_tmpId_1);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally, so a converter exception in the middle of the rows
          // does not leave it open.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Hands the pooled query object back to Room's pool once the callable itself is garbage
        // collected.
        _statement.release();
      }
    });
  }

  // Returns a list with at most one Scan: the first row whose ubcode equals the given value
  // exactly and whose user_id matches under LIKE rules. It is empty when there is no such row.
  // Unlike the other user filters, the user id here arrives as a plain string and skips the URI
  // converter, so the caller must pass the same string form that was stored.
  @Override
  public Single<List<Scan>> getByUbcodeAndUserId(final String ubcode, final String userId) {
    // ubcode uses `=`, so a null ubcode, bound as NULL, never matches, and letter case counts.
    // LIMIT 1 with no ORDER BY leaves it up to SQLite which matching row is returned when there
    // are several.
    final String _sql = "SELECT * FROM t_scan WHERE ubcode = ? AND user_id LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (ubcode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ubcode);
    }
    // The second parameter is bound at its own fixed position, matching the order of the
    // placeholders in the SQL.
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return Single.fromCallable(new Callable<List<Scan>>() {
      @Override
      public List<Scan> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
          final int _cursorIndexOfUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date_updated");
          final int _cursorIndexOfCoverDesignUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_design_url");
          final int _cursorIndexOfCoverDesignMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_design_md5");
          final int _cursorIndexOfCoverTemplateUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_template_url");
          final int _cursorIndexOfCoverTemplateMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_template_md5");
          final int _cursorIndexOfBindings = CursorUtil.getColumnIndexOrThrow(_cursor, "bindings");
          final int _cursorIndexOfCoverSources = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_sources");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_name");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_image_url");
          final int _cursorIndexOfMetadataAttributes = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_metadataAttributes");
          final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspaceId");
          final int _cursorIndexOfUbcode = CursorUtil.getColumnIndexOrThrow(_cursor, "ubcode");
          final int _cursorIndexOfImageHref = CursorUtil.getColumnIndexOrThrow(_cursor, "image_href");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final List<Scan> _result = new ArrayList<Scan>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Scan _item;
            final java.util.Date _tmpCreatedDate;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCreatedDate);
            _tmpCreatedDate = Converters.fromTimestamp(_tmp);
            final String _tmpCoverDesignUrl;
            _tmpCoverDesignUrl = _cursor.getString(_cursorIndexOfCoverDesignUrl);
            final String _tmpCoverDesignMd5;
            _tmpCoverDesignMd5 = _cursor.getString(_cursorIndexOfCoverDesignMd5);
            final String _tmpCoverTemplateUrl;
            _tmpCoverTemplateUrl = _cursor.getString(_cursorIndexOfCoverTemplateUrl);
            final String _tmpCoverTemplateMd5;
            _tmpCoverTemplateMd5 = _cursor.getString(_cursorIndexOfCoverTemplateMd5);
            final String _tmpBindings;
            _tmpBindings = _cursor.getString(_cursorIndexOfBindings);
            final String _tmpCoverSources;
            _tmpCoverSources = _cursor.getString(_cursorIndexOfCoverSources);
            final URI _tmpUserId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = Converters.fromStringToURI(_tmp_1);
            final URI _tmpEventId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfEventId);
            _tmpEventId = Converters.fromStringToURI(_tmp_2);
            final Thing _tmpThing;
            // As in the list query, any non-NULL Thing column is enough for a Thing to be built
            // for the row.
            if (((_cursor.isNull(_cursorIndexOfId_1)) && (_cursor.isNull(_cursorIndexOfName)) && (_cursor.isNull(_cursorIndexOfImageUrl)) && (_cursor.isNull(_cursorIndexOfMetadataAttributes)) && (_cursor.isNull(_cursorIndexOfWorkspaceId)))) {
              _tmpThing = null;
            } else {
              final URI _tmpId;
              final String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfId_1);
              _tmpId = Converters.fromStringToURI(_tmp_3);
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              _tmpThing = new Thing(_tmpId,_tmpName);
              _tmpThing.setImage_url(_cursor.getString(_cursorIndexOfImageUrl));
              final Map<String, String> _tmp_4;
              final String _tmp_5;
              _tmp_5 = _cursor.getString(_cursorIndexOfMetadataAttributes);
              _tmp_4 = Converters.fromStringToMapOfStringString(_tmp_5);
              _tmpThing.setMetadataAttributes(_tmp_4);
              final URI _tmp_6;
              final String _tmp_7;
              _tmp_7 = _cursor.getString(_cursorIndexOfWorkspaceId);
              _tmp_6 = Converters.fromStringToURI(_tmp_7);
              _tmpThing.setWorkspaceId(_tmp_6);
            }
            final Bleam _tmpBleam;
            final String _tmpUbcode;
            _tmpUbcode = _cursor.getString(_cursorIndexOfUbcode);
            final String _tmpImageHref;
            _tmpImageHref = _cursor.getString(_cursorIndexOfImageHref);
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            _tmpBleam = new Bleam(_tmpUbcode,_tmpImageHref,_tmpExternalId);
            // The Scan is built in the same steps as in the list query, so a change to how rows
            // map to objects has to be made in both places.
            _item = new Scan(_tmpCreatedDate,_tmpCoverDesignUrl,_tmpCoverDesignMd5,_tmpCoverTemplateUrl,_tmpCoverTemplateMd5,_tmpBindings,_tmpCoverSources,_tmpUserId,_tmpEventId,_tmpBleam,_tmpThing);
            final java.util.Date _tmpUpdatedDate;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfUpdatedDate);
            _tmpUpdatedDate = Converters.fromTimestamp(_tmp_8);
            _item.setUpdatedDate(_tmpUpdatedDate);
            final URI _tmpId_1;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfId);
            _tmpId_1 = Converters.fromStringToURI(_tmp_9);
            _item.setId(_tmpId_1);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the query object only when this callable is collected, just as the list query
        // does.
        _statement.release();
      }
    });
  }
}
