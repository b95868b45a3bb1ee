/*
 * Implements AppDatabase on Room's open helper. createOpenHelper wires a delegate that builds the
 * three tables at version 12 on a fresh database, drops them on demand, and checks every table's
 * columns after migrations. createInvalidationTracker lists the same three tables, so Room can
 * tell observers about writes to them. clearAllTables empties all tables in one transaction, then
 * checkpoints and vacuums. createTables is shared with AppDatabase's migrations, so fresh and
 * migrated databases get the same DDL, which validateMigration then checks.
 */
package com.jalrilio.openbleam.services.common.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.jalrilio.openbleam.services.common.data.dao.FormTemplateDao;
import com.jalrilio.openbleam.services.common.data.dao.FormTemplateDao_Impl;
import com.jalrilio.openbleam.services.common.data.dao.ScanDao;
import com.jalrilio.openbleam.services.common.data.dao.ScanDao_Impl;
import com.jalrilio.openbleam.services.common.data.dao.UserDao;
import com.jalrilio.openbleam.services.common.data.dao.UserDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements AppDatabase over three tables, none with foreign keys or indices. Each DAO is created
 * lazily and cached for the life of this instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Null until first use; volatile, so a thread that reads it outside the lock sees a fully built
  // DAO.
  private volatile ScanDao _scanDao;

  // Same lazy, volatile pattern as _scanDao.
  private volatile UserDao _userDao;

  // Same lazy, volatile pattern as _scanDao.
  private volatile FormTemplateDao _formTemplateDao;

  // The tables at schema version 12. The migrations of AppDatabase rebuild them with the same
  // statements.
  static void createTables(SupportSQLiteDatabase _db) {
    // Column names and types here must agree with what validateMigration expects; id is the only
    // NOT NULL column and the primary key, so two rows cannot share an id.
    _db.execSQL("CREATE TABLE IF NOT EXISTS `t_scan` (`date_created` TEXT, `date_updated` TEXT, `cover_design_url` TEXT, `cover_design_md5` TEXT, `cover_template_url` TEXT, `cover_template_md5` TEXT, `bindings` TEXT, `cover_sources` TEXT, `user_id` TEXT, `event_id` TEXT, `id` TEXT NOT NULL, `thing_id` TEXT, `thing_name` TEXT, `thing_image_url` TEXT, `thing_metadataAttributes` TEXT, `workspaceId` TEXT, `ubcode` TEXT, `image_href` TEXT, `externalId` TEXT, PRIMARY KEY(`id`))");
    // disabled and verified are INTEGER NOT NULL and must always get a value; every other column
    // besides id may be null.
    _db.execSQL("CREATE TABLE IF NOT EXISTS `t_user` (`id` TEXT NOT NULL, `email` TEXT, `first_name` TEXT, `last_name` TEXT, `avatar` TEXT, `organization_name` TEXT, `organization_logo` TEXT, `external_id` TEXT, `country` TEXT, `phone` TEXT, `labels` TEXT, `additional_properties` TEXT, `disabled` INTEGER NOT NULL, `verified` INTEGER NOT NULL, `organization_roles` TEXT, `workspace_roles` TEXT, PRIMARY KEY(`id`))");
    // Composite key: a single row per form template, thing and user, so a second draft for the
    // same three ids cannot add another row.
    _db.execSQL("CREATE TABLE IF NOT EXISTS `t_form_template_draft` (`form_template_id` TEXT NOT NULL, `thing_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `form_values` TEXT, PRIMARY KEY(`form_template_id`, `thing_id`, `user_id`))");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 12 must equal the @Database version; Room compares it with the file's version to
    // decide between creating and migrating.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Tables first, then Room's bookkeeping table that holds the identity hash checked on
        // later opens.
        createTables(_db);
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row with id 42 holds the hash; it must be the same string passed as the first hash
        // to RoomOpenHelper below, or opening throws.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4402bf5fe1c248d64d2ecd61e26570b0')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the data tables, not room_master_table; on a destructive fallback Room calls
        // this and then createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `t_scan`");
        _db.execSQL("DROP TABLE IF EXISTS `t_user`");
        _db.execSQL("DROP TABLE IF EXISTS `t_form_template_draft`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards creation to callbacks registered on the database builder, in registration
        // order; with none registered nothing happens.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open database in the base class and starts invalidation tracking on it before
        // any callback's onOpen runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // No FTS tables are declared here; this removes any leftover FTS sync triggers before
        // migrations change tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Runs after migrations: each table must have exactly the columns below (the last argument
      // of a Column is its place in the primary key, 0 outside it).
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 19 matches the 19 columns of t_scan in createTables.
        final HashMap<String, TableInfo.Column> _columnsTScan = new HashMap<String, TableInfo.Column>(19);
        _columnsTScan.put("date_created", new TableInfo.Column("date_created", "TEXT", false, 0));
        _columnsTScan.put("date_updated", new TableInfo.Column("date_updated", "TEXT", false, 0));
        _columnsTScan.put("cover_design_url", new TableInfo.Column("cover_design_url", "TEXT", false, 0));
        _columnsTScan.put("cover_design_md5", new TableInfo.Column("cover_design_md5", "TEXT", false, 0));
        _columnsTScan.put("cover_template_url", new TableInfo.Column("cover_template_url", "TEXT", false, 0));
        _columnsTScan.put("cover_template_md5", new TableInfo.Column("cover_template_md5", "TEXT", false, 0));
        _columnsTScan.put("bindings", new TableInfo.Column("bindings", "TEXT", false, 0));
        _columnsTScan.put("cover_sources", new TableInfo.Column("cover_sources", "TEXT", false, 0));
        _columnsTScan.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsTScan.put("event_id", new TableInfo.Column("event_id", "TEXT", false, 0));
        // The only notNull column, at position 1 of the primary key, matching PRIMARY KEY(`id`).
        _columnsTScan.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsTScan.put("thing_id", new TableInfo.Column("thing_id", "TEXT", false, 0));
        _columnsTScan.put("thing_name", new TableInfo.Column("thing_name", "TEXT", false, 0));
        _columnsTScan.put("thing_image_url", new TableInfo.Column("thing_image_url", "TEXT", false, 0));
        _columnsTScan.put("thing_metadataAttributes", new TableInfo.Column("thing_metadataAttributes", "TEXT", false, 0));
        _columnsTScan.put("workspaceId", new TableInfo.Column("workspaceId", "TEXT", false, 0));
        _columnsTScan.put("ubcode", new TableInfo.Column("ubcode", "TEXT", false, 0));
        _columnsTScan.put("image_href", new TableInfo.Column("image_href", "TEXT", false, 0));
        _columnsTScan.put("externalId", new TableInfo.Column("externalId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTScan = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTScan = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTScan = new TableInfo("t_scan", _columnsTScan, _foreignKeysTScan, _indicesTScan);
        // Reads the table as it stands after migrations; equals compares name, columns, foreign
        // keys and indices, so an extra, missing or retyped column fails.
        final TableInfo _existingTScan = TableInfo.read(_db, "t_scan");
        if (! _infoTScan.equals(_existingTScan)) {
          // Throwing here stops the database from opening; the message prints both schemas, where
          // to look when a migration leaves a table differently shaped.
          throw new IllegalStateException("Migration didn't properly handle t_scan(com.jalrilio.openbleam.services.common.data.model.Scan).\n"
                  + " Expected:\n" + _infoTScan + "\n"
                  + " Found:\n" + _existingTScan);
        }
        // Capacity 16, one per t_user column.
        final HashMap<String, TableInfo.Column> _columnsTUser = new HashMap<String, TableInfo.Column>(16);
        _columnsTUser.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsTUser.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsTUser.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0));
        _columnsTUser.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0));
        _columnsTUser.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
        _columnsTUser.put("organization_name", new TableInfo.Column("organization_name", "TEXT", false, 0));
        _columnsTUser.put("organization_logo", new TableInfo.Column("organization_logo", "TEXT", false, 0));
        _columnsTUser.put("external_id", new TableInfo.Column("external_id", "TEXT", false, 0));
        _columnsTUser.put("country", new TableInfo.Column("country", "TEXT", false, 0));
        _columnsTUser.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsTUser.put("labels", new TableInfo.Column("labels", "TEXT", false, 0));
        _columnsTUser.put("additional_properties", new TableInfo.Column("additional_properties", "TEXT", false, 0));
        // notNull true with key position 0: required but outside the key, as declared NOT NULL in
        // createTables.
        _columnsTUser.put("disabled", new TableInfo.Column("disabled", "INTEGER", true, 0));
        _columnsTUser.put("verified", new TableInfo.Column("verified", "INTEGER", true, 0));
        _columnsTUser.put("organization_roles", new TableInfo.Column("organization_roles", "TEXT", false, 0));
        _columnsTUser.put("workspace_roles", new TableInfo.Column("workspace_roles", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTUser = new TableInfo("t_user", _columnsTUser, _foreignKeysTUser, _indicesTUser);
        final TableInfo _existingTUser = TableInfo.read(_db, "t_user");
        if (! _infoTUser.equals(_existingTUser)) {
          throw new IllegalStateException("Migration didn't properly handle t_user(com.jalrilio.openbleam.services.common.data.model.User).\n"
                  + " Expected:\n" + _infoTUser + "\n"
                  + " Found:\n" + _existingTUser);
        }
        final HashMap<String, TableInfo.Column> _columnsTFormTemplateDraft = new HashMap<String, TableInfo.Column>(4);
        // Positions 1, 2 and 3 follow the order of PRIMARY KEY(form_template_id, thing_id,
        // user_id); a different order fails the comparison.
        _columnsTFormTemplateDraft.put("form_template_id", new TableInfo.Column("form_template_id", "TEXT", true, 1));
        _columnsTFormTemplateDraft.put("thing_id", new TableInfo.Column("thing_id", "TEXT", true, 2));
        _columnsTFormTemplateDraft.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 3));
        _columnsTFormTemplateDraft.put("form_values", new TableInfo.Column("form_values", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTFormTemplateDraft = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTFormTemplateDraft = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTFormTemplateDraft = new TableInfo("t_form_template_draft", _columnsTFormTemplateDraft, _foreignKeysTFormTemplateDraft, _indicesTFormTemplateDraft);
        final TableInfo _existingTFormTemplateDraft = TableInfo.read(_db, "t_form_template_draft");
        if (! _infoTFormTemplateDraft.equals(_existingTFormTemplateDraft)) {
          throw new IllegalStateException("Migration didn't properly handle t_form_template_draft(com.jalrilio.openbleam.services.common.data.model.form.FormTemplateDraft).\n"
                  + " Expected:\n" + _infoTFormTemplateDraft + "\n"
                  + " Found:\n" + _existingTFormTemplateDraft);
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "4402bf5fe1c248d64d2ecd61e26570b0", "cdf61096a110a90c65b5bf704102bb6f");
    // Uses the database name from the builder's configuration; a null name gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder, framework SQLite by default, so the underlying helper
    // can change without touching this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so both maps are empty and the tracker watches just the
    // three table names.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "t_scan","t_user","t_form_template_draft");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed, since the deletes and
    // VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes commit together: if one fails, endTransaction rolls them all back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `t_scan`");
      _db.execSQL("DELETE FROM `t_user`");
      _db.execSQL("DELETE FROM `t_form_template_draft`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failure; the full checkpoint moves WAL pages into the main file so
      // VACUUM can shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller already had one
      // open around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ScanDao getScanDao() {
    // Lock-free once the DAO exists; the lock and second null check make racing threads build only
    // one instance.
    if (_scanDao != null) {
      return _scanDao;
    } else {
      synchronized(this) {
        if(_scanDao == null) {
          _scanDao = new ScanDao_Impl(this);
        }
        return _scanDao;
      }
    }
  }

  @Override
  public UserDao getUserDao() {
    // Same double-checked pattern as getScanDao.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public FormTemplateDao getFormTemplateDao() {
    // Same double-checked pattern as getScanDao.
    if (_formTemplateDao != null) {
      return _formTemplateDao;
    } else {
      synchronized(this) {
        if(_formTemplateDao == null) {
          _formTemplateDao = new FormTemplateDao_Impl(this);
        }
        return _formTemplateDao;
      }
    }
  }
}
