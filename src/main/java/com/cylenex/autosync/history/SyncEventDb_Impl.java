/*
 * Concrete Room database behind SyncEventDb; it supplies the SQLite open helper, the invalidation
 * tracker and the DAO. The helper's delegate creates the SyncEvent table at schema version 1, with
 * indexes on type and timestamp. At every open it checks that the table on disk matches the
 * expected columns and indexes. It passes create, open and destructive-migration events to the
 * registered callbacks, which is how SyncEventDb's CreateCallback learns that a file is new. The
 * DAO is built once and then shared.
 */
package com.cylenex.autosync.history;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.cylenex.autosync.history.SyncEventDao;
import com.cylenex.autosync.history.SyncEventDao_Impl;
import androidx.room.util.TableInfo;
import androidx.room.util.DBUtil;
import androidx.room.migration.AutoMigrationSpec;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.migration.Migration;

public final class SyncEventDb_Impl extends SyncEventDb {
  private volatile SyncEventDao _syncEventDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Schema version 1. The first string passed to RoomOpenHelper below must match the one written
    // into room_master_table on creation, so a change to the table means changing both together.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // type, timestamp and fileSize are NOT NULL, while the account, path and message columns
        // accept null, matching events logged without an account or file.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SyncEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `remoteAccountType` TEXT, `remoteAccountName` TEXT, `remoteAccountId` TEXT, `remotePath` TEXT, `localPath` TEXT, `fileSize` INTEGER NOT NULL, `message` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_SyncEvent_type` ON `SyncEvent` (`type`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_SyncEvent_timestamp` ON `SyncEvent` (`timestamp`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd20d78865eb358f791d398c2811b465e')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Called when Room rebuilds the schema destructively; callbacks are told through
        // onDestructiveMigration after the table is dropped.
        db.execSQL("DROP TABLE IF EXISTS `SyncEvent`");
        if (SyncEventDb_Impl.this.mCallbacks != null) {
          final int size = SyncEventDb_Impl.this.mCallbacks.size();
          for (int i = 0; i < size; i++) {
            SyncEventDb_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        // Forwards creation to each registered callback. SyncEventDb's CreateCallback is one of
        // them and starts the legacy migration from here.
        if (SyncEventDb_Impl.this.mCallbacks != null) {
          final int size = SyncEventDb_Impl.this.mCallbacks.size();
          for (int i = 0; i < size; i++) {
            SyncEventDb_Impl.this.mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The database handle and invalidation tracker are set before the callbacks run, so an
        // onOpen callback can already query through Room.
        SyncEventDb_Impl.this.mDatabase = db;
        SyncEventDb_Impl.this.internalInitInvalidationTracker(db);
        if (SyncEventDb_Impl.this.mCallbacks != null) {
          final int size = SyncEventDb_Impl.this.mCallbacks.size();
          for (int i = 0; i < size; i++) {
            SyncEventDb_Impl.this.mCallbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
        // Removes Room's FTS sync triggers after a migration; this schema declares no FTS tables
        // of its own.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Expected layout: each Column gives the name, SQL type, not-null flag and position in the
        // primary key (1 only for id), with no default value.
        final HashMap<String, TableInfo.Column> _columnsSyncEvent = new HashMap<String, TableInfo.Column>(10);
        _columnsSyncEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSyncEvent.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsSyncEvent.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsSyncEvent.put("remoteAccountType", new TableInfo.Column("remoteAccountType", "TEXT", false, 0, null, 1));
        _columnsSyncEvent.put("remoteAccountName", new TableInfo.Column("remoteAccountName", "TEXT", false, 0, null, 1));
        _columnsSyncEvent.put("remoteAccountId", new TableInfo.Column("remoteAccountId", "TEXT", false, 0, null, 1));
        _columnsSyncEvent.put("remotePath", new TableInfo.Column("remotePath", "TEXT", false, 0, null, 1));
        _columnsSyncEvent.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
        _columnsSyncEvent.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, 1));
        _columnsSyncEvent.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncEvent = new HashSet<TableInfo.Index>(2);
        _indicesSyncEvent.add(new TableInfo.Index("index_SyncEvent_type", false, Arrays.asList("type"), Arrays.asList("ASC")));
        _indicesSyncEvent.add(new TableInfo.Index("index_SyncEvent_timestamp", false, Arrays.asList("timestamp"), Arrays.asList("ASC")));
        final TableInfo _infoSyncEvent = new TableInfo("SyncEvent", _columnsSyncEvent, _foreignKeysSyncEvent, _indicesSyncEvent);
        final TableInfo _existingSyncEvent = TableInfo.read(db, "SyncEvent");
        // Any difference from the file on disk in columns, indexes or foreign keys returns an
        // invalid result whose text shows both layouts, and Room then fails the open.
        if (!_infoSyncEvent.equals(_existingSyncEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "SyncEvent(com.cylenex.autosync.history.SyncEvent).\n"
                  + " Expected:\n" + _infoSyncEvent + "\n"
                  + " Found:\n" + _existingSyncEvent);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d20d78865eb358f791d398c2811b465e", "4e66b15db081c22644a71c523e0551c2");
    // config.name is the full path from SyncEventDb.getDbFile, so the helper opens that file
    // rather than one in the default databases folder.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Rejects the main thread. Rows are deleted inside a transaction, and the finally block
    // checkpoints the WAL and vacuums even if the delete threw.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SyncEvent`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only SyncEvent is tracked, with no shadow tables or views, so observers hear only of changes
    // to that one table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SyncEvent");
  }

  @Override
  public SyncEventDao syncEventDao() {
    // Double-checked lazy creation: the volatile field lets the unlocked read see a fully built
    // DAO, and the lock keeps two threads from building two.
    if (_syncEventDao != null) {
      return _syncEventDao;
    } else {
      synchronized(this) {
        if(_syncEventDao == null) {
          _syncEventDao = new SyncEventDao_Impl(this);
        }
        return _syncEventDao;
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations and no specs, which fits a single schema version.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecs = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecs;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Reports the converters the DAO needs, so Room can check that they were supplied when the
    // database was built.
    _typeConvertersMap.put(SyncEventDao.class, SyncEventDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
