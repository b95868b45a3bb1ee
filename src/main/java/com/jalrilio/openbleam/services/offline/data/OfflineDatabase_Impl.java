/*
 * Opens an eight-table SQLite schema at version 4 through Room and hands out one lazily built DAO
 * per table. createOpenHelper wires a RoomOpenHelper whose delegate creates, drops and checks the
 * tables, so the DDL in createAllTables, the expectations in validateMigration and the table list
 * in createInvalidationTracker must all describe the same schema. onOpen stores the database in
 * mDatabase and starts change tracking before any registered callback runs. DAOs are built once
 * per database instance under a lock on this, and clearAllTables empties every table in one
 * transaction and then compacts the file.
 */
package com.jalrilio.openbleam.services.offline.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.jalrilio.openbleam.services.offline.data.dao.OfflineBleamDao;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineBleamDao_Impl;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineEventDao;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineEventDao_Impl;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineFormDataAssetDao;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineFormDataAssetDao_Impl;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineFormDataDao;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineFormDataDao_Impl;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineFormTemplateDao;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineFormTemplateDao_Impl;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineStateDao;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineStateDao_Impl;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineThingDao;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineThingDao_Impl;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineUserDao;
import com.jalrilio.openbleam.services.offline.data.dao.OfflineUserDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room entry point for the offline store; callers use the DAO accessors and clearAllTables, while
 * Room calls createOpenHelper and createInvalidationTracker during setup.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineDatabase_Impl extends OfflineDatabase {
  // Cache for the DAO returned by offlineStateDao; null until first requested. It is volatile so
  // the unlocked null check in the accessor never sees a half-built instance from another thread.
  private volatile OfflineStateDao _offlineStateDao;

  // Cache for offlineThingDao, filled once under the lock on this; see the note on the first DAO
  // field.
  private volatile OfflineThingDao _offlineThingDao;

  // Cache for offlineFormTemplateDao, filled once under the lock on this.
  private volatile OfflineFormTemplateDao _offlineFormTemplateDao;

  // Cache for offlineFormDataDao, filled once under the lock on this.
  private volatile OfflineFormDataDao _offlineFormDataDao;

  // Cache for offlineUserDao, filled once under the lock on this.
  private volatile OfflineUserDao _offlineUserDao;

  // Cache for offlineEventDao, filled once under the lock on this.
  private volatile OfflineEventDao _offlineEventDao;

  // Cache for offlineFormDataAssetDao, filled once under the lock on this.
  private volatile OfflineFormDataAssetDao _offlineFormDataAssetDao;

  // Cache for offlineBleamDao, filled once under the lock on this.
  private volatile OfflineBleamDao _offlineBleamDao;

  // Builds the SQLite helper Room opens the file through; the delegate below decides what happens
  // on create, open and upgrade, and the two hash strings let RoomOpenHelper check that a stored
  // schema matches this one.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 passed to the Delegate is the schema version; raising it without a matching migration,
    // or changing tables without raising it, makes opening an existing file fail the checks below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      // Runs on a brand-new file, and again after dropAllTables, so every statement must succeed
      // on an empty database.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // An INTEGER PRIMARY KEY in SQLite aliases the rowid, so ids here are 64-bit integers
        // rather than text like the other tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_offline_state` (`id` INTEGER NOT NULL, `date` TEXT NOT NULL, `offline` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // ubcode is the only nullable column besides t_event.relation_id and t_bleam.ubcode;
        // validateMigration records the same nullability, so the two must change together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_thing` (`id` TEXT NOT NULL, `workspace_id` TEXT NOT NULL, `ubcode` TEXT, `data` TEXT NOT NULL, `initial_state` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The composite index serves lookups by workspace_id alone as well as by workspace_id plus
        // ubcode, because SQLite can use its leftmost column on its own.
        _db.execSQL("CREATE  INDEX `index_t_thing_workspace_id_ubcode` ON `t_thing` (`workspace_id`, `ubcode`)");
        // Templates are keyed by id and indexed only by workspace; the payload sits in the data
        // column as text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_form_template` (`id` TEXT NOT NULL, `workspace_id` TEXT NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE  INDEX `index_t_form_template_workspace_id` ON `t_form_template` (`workspace_id`)");
        // Twelve NOT NULL columns; an insert that leaves any of them null fails with a constraint
        // error, because none has a default.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_form_data` (`id` TEXT NOT NULL, `synced` INTEGER NOT NULL, `workspace_id` TEXT NOT NULL, `thing_id` TEXT NOT NULL, `form_template_id` TEXT NOT NULL, `creation_date` TEXT NOT NULL, `created_by` TEXT NOT NULL, `created_user_firstname` TEXT NOT NULL, `created_user_lastname` TEXT NOT NULL, `form_template` TEXT NOT NULL, `thing` TEXT NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Non-unique index, so many form rows may share a workspace_id.
        _db.execSQL("CREATE  INDEX `index_t_form_data_workspace_id` ON `t_form_data` (`workspace_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_user` (`id` TEXT NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // relation_id may be null, so events can be stored without any linked row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_event` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `relation_id` TEXT, `date` TEXT NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // synced is stored as INTEGER alongside a required path for each asset row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_form_data_asset` (`id` TEXT NOT NULL, `synced` INTEGER NOT NULL, `path` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Same shape and index pattern as t_thing, minus the data and initial_state columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_bleam` (`id` TEXT NOT NULL, `workspace_id` TEXT NOT NULL, `ubcode` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE  INDEX `index_t_bleam_workspace_id_ubcode` ON `t_bleam` (`workspace_id`, `ubcode`)");
        // Room's bookkeeping table; it is not in dropAllTables or clearAllTables, so the stored
        // identity hash survives both.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE at a fixed id keeps a single row, so running createAllTables again
        // overwrites the hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4b81c4fb872bcb47ffc9b0233f7f09c9')");
      }

      // Removes the eight entity tables so createAllTables can rebuild them; their indexes go with
      // them, and room_master_table is left in place.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `t_offline_state`");
        _db.execSQL("DROP TABLE IF EXISTS `t_thing`");
        _db.execSQL("DROP TABLE IF EXISTS `t_form_template`");
        _db.execSQL("DROP TABLE IF EXISTS `t_form_data`");
        _db.execSQL("DROP TABLE IF EXISTS `t_user`");
        _db.execSQL("DROP TABLE IF EXISTS `t_event`");
        _db.execSQL("DROP TABLE IF EXISTS `t_form_data_asset`");
        _db.execSQL("DROP TABLE IF EXISTS `t_bleam`");
      }

      // Called by RoomOpenHelper after createAllTables on a new file, so user callbacks see the
      // finished schema.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callback was registered on the builder; the indexed loop then
        // does nothing.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration step has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before tracking starts and before callbacks run, since both may
        // issue queries through this instance.
        mDatabase = _db;
        // Sets up change tracking on this connection for the tables named in
        // createInvalidationTracker, so observers hear about writes made through the DAOs.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops Room's FTS content-sync triggers so migrations can alter tables freely;
        // onPostMigrate recreates none, since no table in this schema is FTS.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // After migrations, reads each table's real shape and compares it with the expected shape;
      // the first mismatch throws, which stops the open.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // TableInfo.Column takes name, type, not-null flag and primary-key position; 1 marks the
        // first and only key column and 0 means the column is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsTOfflineState = new HashMap<String, TableInfo.Column>(3);
        _columnsTOfflineState.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTOfflineState.put("date", new TableInfo.Column("date", "TEXT", true, 0));
        _columnsTOfflineState.put("offline", new TableInfo.Column("offline", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTOfflineState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTOfflineState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTOfflineState = new TableInfo("t_offline_state", _columnsTOfflineState, _foreignKeysTOfflineState, _indicesTOfflineState);
        // TableInfo.read inspects the live table, so a missing table or an extra, renamed or
        // retyped column makes equals false.
        final TableInfo _existingTOfflineState = TableInfo.read(_db, "t_offline_state");
        if (!_infoTOfflineState.equals(_existingTOfflineState)) {
          // The message carries both shapes, so the failing column or index can be read straight
          // from the log.
          throw new IllegalStateException("Migration didn't properly handle t_offline_state(com.jalrilio.openbleam.services.offline.data.model.OfflineState).\n"
                  + " Expected:\n" + _infoTOfflineState + "\n"
                  + " Found:\n" + _existingTOfflineState);
        }
        // Map keys are column names, so the order of puts does not matter; only name, type,
        // nullability and key position are compared.
        final HashMap<String, TableInfo.Column> _columnsTThing = new HashMap<String, TableInfo.Column>(5);
        _columnsTThing.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsTThing.put("workspace_id", new TableInfo.Column("workspace_id", "TEXT", true, 0));
        // false here matches the nullable ubcode column in the CREATE statement for t_thing.
        _columnsTThing.put("ubcode", new TableInfo.Column("ubcode", "TEXT", false, 0));
        _columnsTThing.put("data", new TableInfo.Column("data", "TEXT", true, 0));
        _columnsTThing.put("initial_state", new TableInfo.Column("initial_state", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTThing = new HashSet<TableInfo.ForeignKey>(0);
        // Indexes count toward equality too; a migration that forgets
        // index_t_thing_workspace_id_ubcode fails this check even if every column is right.
        final HashSet<TableInfo.Index> _indicesTThing = new HashSet<TableInfo.Index>(1);
        // The false argument marks the index as non-unique, and the column list order must match
        // the index definition: workspace_id first, then ubcode.
        _indicesTThing.add(new TableInfo.Index("index_t_thing_workspace_id_ubcode", false, Arrays.asList("workspace_id", "ubcode")));
        final TableInfo _infoTThing = new TableInfo("t_thing", _columnsTThing, _foreignKeysTThing, _indicesTThing);
        final TableInfo _existingTThing = TableInfo.read(_db, "t_thing");
        if (!_infoTThing.equals(_existingTThing)) {
          throw new IllegalStateException("Migration didn't properly handle t_thing(com.jalrilio.openbleam.services.offline.data.model.OfflineThing).\n"
                  + " Expected:\n" + _infoTThing + "\n"
                  + " Found:\n" + _existingTThing);
        }
        final HashMap<String, TableInfo.Column> _columnsTFormTemplate = new HashMap<String, TableInfo.Column>(3);
        _columnsTFormTemplate.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsTFormTemplate.put("workspace_id", new TableInfo.Column("workspace_id", "TEXT", true, 0));
        _columnsTFormTemplate.put("data", new TableInfo.Column("data", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTFormTemplate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTFormTemplate = new HashSet<TableInfo.Index>(1);
        _indicesTFormTemplate.add(new TableInfo.Index("index_t_form_template_workspace_id", false, Arrays.asList("workspace_id")));
        final TableInfo _infoTFormTemplate = new TableInfo("t_form_template", _columnsTFormTemplate, _foreignKeysTFormTemplate, _indicesTFormTemplate);
        final TableInfo _existingTFormTemplate = TableInfo.read(_db, "t_form_template");
        if (!_infoTFormTemplate.equals(_existingTFormTemplate)) {
          throw new IllegalStateException("Migration didn't properly handle t_form_template(com.jalrilio.openbleam.services.offline.data.model.OfflineFormTemplate).\n"
                  + " Expected:\n" + _infoTFormTemplate + "\n"
                  + " Found:\n" + _existingTFormTemplate);
        }
        // All twelve t_form_data columns are listed, and each is NOT NULL, matching the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsTFormData = new HashMap<String, TableInfo.Column>(12);
        _columnsTFormData.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsTFormData.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0));
        _columnsTFormData.put("workspace_id", new TableInfo.Column("workspace_id", "TEXT", true, 0));
        _columnsTFormData.put("thing_id", new TableInfo.Column("thing_id", "TEXT", true, 0));
        _columnsTFormData.put("form_template_id", new TableInfo.Column("form_template_id", "TEXT", true, 0));
        _columnsTFormData.put("creation_date", new TableInfo.Column("creation_date", "TEXT", true, 0));
        _columnsTFormData.put("created_by", new TableInfo.Column("created_by", "TEXT", true, 0));
        _columnsTFormData.put("created_user_firstname", new TableInfo.Column("created_user_firstname", "TEXT", true, 0));
        _columnsTFormData.put("created_user_lastname", new TableInfo.Column("created_user_lastname", "TEXT", true, 0));
        _columnsTFormData.put("form_template", new TableInfo.Column("form_template", "TEXT", true, 0));
        _columnsTFormData.put("thing", new TableInfo.Column("thing", "TEXT", true, 0));
        _columnsTFormData.put("data", new TableInfo.Column("data", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTFormData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTFormData = new HashSet<TableInfo.Index>(1);
        _indicesTFormData.add(new TableInfo.Index("index_t_form_data_workspace_id", false, Arrays.asList("workspace_id")));
        final TableInfo _infoTFormData = new TableInfo("t_form_data", _columnsTFormData, _foreignKeysTFormData, _indicesTFormData);
        final TableInfo _existingTFormData = TableInfo.read(_db, "t_form_data");
        if (!_infoTFormData.equals(_existingTFormData)) {
          throw new IllegalStateException("Migration didn't properly handle t_form_data(com.jalrilio.openbleam.services.offline.data.model.OfflineFormData).\n"
                  + " Expected:\n" + _infoTFormData + "\n"
                  + " Found:\n" + _existingTFormData);
        }
        // t_user has no indexes, so its index set stays empty; a migration that adds one would
        // fail this check.
        final HashMap<String, TableInfo.Column> _columnsTUser = new HashMap<String, TableInfo.Column>(2);
        _columnsTUser.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsTUser.put("data", new TableInfo.Column("data", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTUser = new TableInfo("t_user", _columnsTUser, _foreignKeysTUser, _indicesTUser);
        final TableInfo _existingTUser = TableInfo.read(_db, "t_user");
        if (!_infoTUser.equals(_existingTUser)) {
          throw new IllegalStateException("Migration didn't properly handle t_user(com.jalrilio.openbleam.services.offline.data.model.OfflineUser).\n"
                  + " Expected:\n" + _infoTUser + "\n"
                  + " Found:\n" + _existingTUser);
        }
        final HashMap<String, TableInfo.Column> _columnsTEvent = new HashMap<String, TableInfo.Column>(5);
        _columnsTEvent.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsTEvent.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        // relation_id is recorded as nullable, matching the CREATE statement for t_event.
        _columnsTEvent.put("relation_id", new TableInfo.Column("relation_id", "TEXT", false, 0));
        _columnsTEvent.put("date", new TableInfo.Column("date", "TEXT", true, 0));
        _columnsTEvent.put("data", new TableInfo.Column("data", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTEvent = new TableInfo("t_event", _columnsTEvent, _foreignKeysTEvent, _indicesTEvent);
        final TableInfo _existingTEvent = TableInfo.read(_db, "t_event");
        if (!_infoTEvent.equals(_existingTEvent)) {
          throw new IllegalStateException("Migration didn't properly handle t_event(com.jalrilio.openbleam.services.offline.data.model.OfflineEvent).\n"
                  + " Expected:\n" + _infoTEvent + "\n"
                  + " Found:\n" + _existingTEvent);
        }
        // t_form_data_asset needs its synced INTEGER and path TEXT columns both present and NOT
        // NULL.
        final HashMap<String, TableInfo.Column> _columnsTFormDataAsset = new HashMap<String, TableInfo.Column>(3);
        _columnsTFormDataAsset.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsTFormDataAsset.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0));
        _columnsTFormDataAsset.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTFormDataAsset = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTFormDataAsset = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTFormDataAsset = new TableInfo("t_form_data_asset", _columnsTFormDataAsset, _foreignKeysTFormDataAsset, _indicesTFormDataAsset);
        final TableInfo _existingTFormDataAsset = TableInfo.read(_db, "t_form_data_asset");
        if (!_infoTFormDataAsset.equals(_existingTFormDataAsset)) {
          throw new IllegalStateException("Migration didn't properly handle t_form_data_asset(com.jalrilio.openbleam.services.offline.data.model.OfflineFormDataAsset).\n"
                  + " Expected:\n" + _infoTFormDataAsset + "\n"
                  + " Found:\n" + _existingTFormDataAsset);
        }
        // Mirrors t_bleam: a required workspace_id, a nullable ubcode, and the composite
        // non-unique index below.
        final HashMap<String, TableInfo.Column> _columnsTBleam = new HashMap<String, TableInfo.Column>(3);
        _columnsTBleam.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsTBleam.put("workspace_id", new TableInfo.Column("workspace_id", "TEXT", true, 0));
        _columnsTBleam.put("ubcode", new TableInfo.Column("ubcode", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTBleam = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTBleam = new HashSet<TableInfo.Index>(1);
        _indicesTBleam.add(new TableInfo.Index("index_t_bleam_workspace_id_ubcode", false, Arrays.asList("workspace_id", "ubcode")));
        final TableInfo _infoTBleam = new TableInfo("t_bleam", _columnsTBleam, _foreignKeysTBleam, _indicesTBleam);
        final TableInfo _existingTBleam = TableInfo.read(_db, "t_bleam");
        if (!_infoTBleam.equals(_existingTBleam)) {
          throw new IllegalStateException("Migration didn't properly handle t_bleam(com.jalrilio.openbleam.services.offline.data.model.OfflineBleam).\n"
                  + " Expected:\n" + _infoTBleam + "\n"
                  + " Found:\n" + _existingTBleam);
        }
      }

      // Nothing to restore after migration, because no FTS triggers are used here.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "4b81c4fb872bcb47ffc9b0233f7f09c9", "4a0a5e62fadef74e303379671a295f53");
    // The helper config carries the context, the file name from the Room builder, and the callback
    // above that runs create, migrate and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room configuration, so the actual SQLite helper type is chosen by
    // the builder, not by this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables that observers can watch; a table missing here would never notify queries
  // that read it.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no FTS shadow tables and no database views are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "t_offline_state","t_thing","t_form_template","t_form_data","t_user","t_event","t_form_data_asset","t_bleam");
  }

  // Deletes all rows from all eight tables but keeps the schema, room_master_table and the version
  // intact.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction makes the eight deletes all-or-nothing; an exception before
      // setTransactionSuccessful rolls every table back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `t_offline_state`");
      _db.execSQL("DELETE FROM `t_thing`");
      _db.execSQL("DELETE FROM `t_form_template`");
      _db.execSQL("DELETE FROM `t_form_data`");
      _db.execSQL("DELETE FROM `t_user`");
      _db.execSQL("DELETE FROM `t_event`");
      _db.execSQL("DELETE FROM `t_form_data_asset`");
      _db.execSQL("DELETE FROM `t_bleam`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even after a failure, so the transaction is always closed before the cleanup below.
      super.endTransaction();
      // A full WAL checkpoint copies pending pages into the main file first, so the VACUUM that
      // follows can shrink it; the cursor is closed right away since only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction; if the caller had an outer transaction open, the
      // deletes join it and compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy creation: the unlocked read returns the cached DAO on the fast path, and
  // the locked re-check stops two threads from each building one.
  @Override
  public OfflineStateDao offlineStateDao() {
    if (_offlineStateDao != null) {
      return _offlineStateDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock because another thread may have built the DAO between the
        // first check and entering the block.
        if(_offlineStateDao == null) {
          _offlineStateDao = new OfflineStateDao_Impl(this);
        }
        return _offlineStateDao;
      }
    }
  }

  // Same lazy, once-per-instance creation as offlineStateDao, guarded by the lock on this.
  @Override
  public OfflineThingDao offlineThingDao() {
    if (_offlineThingDao != null) {
      return _offlineThingDao;
    } else {
      synchronized(this) {
        if(_offlineThingDao == null) {
          _offlineThingDao = new OfflineThingDao_Impl(this);
        }
        return _offlineThingDao;
      }
    }
  }

  // Same lazy, once-per-instance creation as offlineStateDao, guarded by the lock on this.
  @Override
  public OfflineFormTemplateDao offlineFormTemplateDao() {
    if (_offlineFormTemplateDao != null) {
      return _offlineFormTemplateDao;
    } else {
      synchronized(this) {
        if(_offlineFormTemplateDao == null) {
          _offlineFormTemplateDao = new OfflineFormTemplateDao_Impl(this);
        }
        return _offlineFormTemplateDao;
      }
    }
  }

  // Same lazy, once-per-instance creation as offlineStateDao, guarded by the lock on this.
  @Override
  public OfflineFormDataDao offlineFormDataDao() {
    if (_offlineFormDataDao != null) {
      return _offlineFormDataDao;
    } else {
      synchronized(this) {
        if(_offlineFormDataDao == null) {
          _offlineFormDataDao = new OfflineFormDataDao_Impl(this);
        }
        return _offlineFormDataDao;
      }
    }
  }

  // Same lazy, once-per-instance creation as offlineStateDao, guarded by the lock on this.
  @Override
  public OfflineUserDao offlineUserDao() {
    if (_offlineUserDao != null) {
      return _offlineUserDao;
    } else {
      synchronized(this) {
        if(_offlineUserDao == null) {
          _offlineUserDao = new OfflineUserDao_Impl(this);
        }
        return _offlineUserDao;
      }
    }
  }

  // Same lazy, once-per-instance creation as offlineStateDao, guarded by the lock on this.
  @Override
  public OfflineEventDao offlineEventDao() {
    if (_offlineEventDao != null) {
      return _offlineEventDao;
    } else {
      synchronized(this) {
        if(_offlineEventDao == null) {
          _offlineEventDao = new OfflineEventDao_Impl(this);
        }
        return _offlineEventDao;
      }
    }
  }

  // Same lazy, once-per-instance creation as offlineStateDao, guarded by the lock on this.
  @Override
  public OfflineFormDataAssetDao offlineFormDataAssetDao() {
    if (_offlineFormDataAssetDao != null) {
      return _offlineFormDataAssetDao;
    } else {
      synchronized(this) {
        if(_offlineFormDataAssetDao == null) {
          _offlineFormDataAssetDao = new OfflineFormDataAssetDao_Impl(this);
        }
        return _offlineFormDataAssetDao;
      }
    }
  }

  // Same lazy, once-per-instance creation as offlineStateDao; all eight accessors share the lock
  // on this, so first-time creations wait on each other.
  @Override
  public OfflineBleamDao offlineBleamDao() {
    if (_offlineBleamDao != null) {
      return _offlineBleamDao;
    } else {
      synchronized(this) {
        if(_offlineBleamDao == null) {
          _offlineBleamDao = new OfflineBleamDao_Impl(this);
        }
        return _offlineBleamDao;
      }
    }
  }
}
