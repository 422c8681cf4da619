/*
 * Supplies the concrete Room database behind AtesoDatabase. createOpenHelper builds the SQLite
 * open helper whose callback creates the two tables, records the schema identity hash and checks
 * an existing file's tables against the expected columns. The DAO getters hand out one lazily made
 * UsersDao_Impl and WorkBookDao_Impl bound to this database. The InvalidationTracker watches
 * `user` and `workbook` so observed queries are told of writes, and clearAllTables empties both
 * tables in one transaction. Room calls these overrides itself while the builder in AtesoDatabase
 * runs; callers reach this class only through the abstract DAO getters.
 */
package com.drameto.learn_ateso.data.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of AtesoDatabase, in the form Room's compiler gives for room-runtime 2.6.1.
 * It creates and checks the `user` and `workbook` tables and hands out their DAO implementations.
 * Room.databaseBuilder finds this class by name (AtesoDatabase + "_Impl").
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AtesoDatabase_Impl extends AtesoDatabase {
  // Volatile so the unlocked read in usersDao sees the DAO only after it is fully constructed.
  private volatile UsersDao _usersDao;

  // Volatile for the same reason, for workBookDao.
  private volatile WorkBookDao _workBookDao;

  /**
   * Builds the open helper whose callback creates, opens and validates the schema of version 1.
   */
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) carries the schema version, which must equal version = 1 on AtesoDatabase. The
    // two hash arguments at the end must match the value written into room_master_table below,
    // because RoomOpenHelper refuses an existing file whose stored hash differs from both.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      // Runs only when the file is new; IF NOT EXISTS keeps each statement harmless if its table
      // is already there.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The column lists follow the entities: uid and exerciseID are the INTEGER primary keys,
        // section_id and category_id are NOT NULL ints, every other column is nullable TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`name` TEXT, `email` TEXT, `uid` INTEGER NOT NULL, `created_at` TEXT, `profile_pic` TEXT, `gender` TEXT, PRIMARY KEY(`uid`))");
        // These columns must stay in step with the 37 workbook entries checked in
        // onValidateSchema; a column added here without a matching entry there makes validation
        // fail.
        db.execSQL("CREATE TABLE IF NOT EXISTS `workbook` (`exerciseID` INTEGER NOT NULL, `ateso_word` TEXT, `audio` TEXT, `hint` TEXT, `opt_1` TEXT, `opt_2` TEXT, `opt_3` TEXT, `opt_4` TEXT, `answer` TEXT, `pic_name1` TEXT, `pic_name2` TEXT, `pic_name3` TEXT, `pic_name4` TEXT, `pic_audio1` TEXT, `pic_audio2` TEXT, `pic_audio3` TEXT, `pic_audio4` TEXT, `english_word` TEXT, `saved_audio` TEXT, `ateso_word_match1` TEXT, `ateso_word_match2` TEXT, `ateso_word_match3` TEXT, `ateso_word_match_audio1` TEXT, `ateso_word_match_audio2` TEXT, `ateso_word_match_audio3` TEXT, `eng_word_match1` TEXT, `eng_word_match2` TEXT, `eng_word_match3` TEXT, `eng_word_match4` TEXT, `eng_word_match5` TEXT, `a_comparison_audio1` TEXT, `a_comparison_audio2` TEXT, `sent_const_phrase` TEXT, `sent_const_ans` TEXT, `exercise_name` TEXT, `section_id` INTEGER NOT NULL, `category_id` INTEGER NOT NULL, PRIMARY KEY(`exerciseID`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps one row at a fixed id, so recreating the tables rewrites the
        // stored hash instead of adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '63a4c2f580cc79dee5904ccb5d468b3e')");
      }

      // Room calls this when it rebuilds the schema from scratch. Only the two entity tables are
      // dropped, room_master_table is kept, and every registered callback is then told.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `user`");
        db.execSQL("DROP TABLE IF EXISTS `workbook`");
        // The callback list is copied into a local and null-checked, because it may be null when
        // the builder registered no callbacks.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker starts, since the tracker works through this open
        // connection.
        mDatabase = db;
        // Prepares the InvalidationTracker on this connection; writes are not reported to
        // observers until this has run.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes any FTS sync triggers before a migration; with no FTS tables here, there are
        // none to remove.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing to do after a migration, because no FTS triggers need to be recreated.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Room runs this after migrations and when an opened file has no stored identity hash. A
      // false result carries both table descriptions and ends the open with an error.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Each table found on disk must match the entity's columns exactly.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(6);
        _columnsUser.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The arguments are name, type, notNull, primary-key position, default value and origin;
        // uid is the only user column with notNull true and position 1.
        _columnsUser.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("profile_pic", new TableInfo.Column("profile_pic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        // TableInfo.read inspects the table actually on disk. equals compares columns, foreign
        // keys and indices, so an extra, missing or retyped column fails the check.
        final TableInfo _existingUser = TableInfo.read(db, "user");
        if (!_infoUser.equals(_existingUser)) {
          // Returning on the first mismatch means workbook is never checked when user already
          // differs.
          return new RoomOpenHelper.ValidationResult(false, "user(com.drameto.learn_ateso.models.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsWorkbook = new HashMap<String, TableInfo.Column>(37);
        _columnsWorkbook.put("exerciseID", new TableInfo.Column("exerciseID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("ateso_word", new TableInfo.Column("ateso_word", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("audio", new TableInfo.Column("audio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("hint", new TableInfo.Column("hint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("opt_1", new TableInfo.Column("opt_1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("opt_2", new TableInfo.Column("opt_2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("opt_3", new TableInfo.Column("opt_3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("opt_4", new TableInfo.Column("opt_4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("answer", new TableInfo.Column("answer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("pic_name1", new TableInfo.Column("pic_name1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("pic_name2", new TableInfo.Column("pic_name2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("pic_name3", new TableInfo.Column("pic_name3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("pic_name4", new TableInfo.Column("pic_name4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("pic_audio1", new TableInfo.Column("pic_audio1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("pic_audio2", new TableInfo.Column("pic_audio2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("pic_audio3", new TableInfo.Column("pic_audio3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("pic_audio4", new TableInfo.Column("pic_audio4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("english_word", new TableInfo.Column("english_word", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("saved_audio", new TableInfo.Column("saved_audio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("ateso_word_match1", new TableInfo.Column("ateso_word_match1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("ateso_word_match2", new TableInfo.Column("ateso_word_match2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("ateso_word_match3", new TableInfo.Column("ateso_word_match3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("ateso_word_match_audio1", new TableInfo.Column("ateso_word_match_audio1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("ateso_word_match_audio2", new TableInfo.Column("ateso_word_match_audio2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("ateso_word_match_audio3", new TableInfo.Column("ateso_word_match_audio3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("eng_word_match1", new TableInfo.Column("eng_word_match1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("eng_word_match2", new TableInfo.Column("eng_word_match2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("eng_word_match3", new TableInfo.Column("eng_word_match3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("eng_word_match4", new TableInfo.Column("eng_word_match4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("eng_word_match5", new TableInfo.Column("eng_word_match5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("a_comparison_audio1", new TableInfo.Column("a_comparison_audio1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("a_comparison_audio2", new TableInfo.Column("a_comparison_audio2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("sent_const_phrase", new TableInfo.Column("sent_const_phrase", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("sent_const_ans", new TableInfo.Column("sent_const_ans", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("exercise_name", new TableInfo.Column("exercise_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // section_id and category_id are notNull with position 0: they are required values but not
        // part of the key.
        _columnsWorkbook.put("section_id", new TableInfo.Column("section_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbook.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkbook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkbook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkbook = new TableInfo("workbook", _columnsWorkbook, _foreignKeysWorkbook, _indicesWorkbook);
        final TableInfo _existingWorkbook = TableInfo.read(db, "workbook");
        if (!_infoWorkbook.equals(_existingWorkbook)) {
          return new RoomOpenHelper.ValidationResult(false, "workbook(com.drameto.learn_ateso.models.WorkBook).\n"
                  + " Expected:\n" + _infoWorkbook + "\n"
                  + " Found:\n" + _existingWorkbook);
        }
        // Reached only when both tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "63a4c2f580cc79dee5904ccb5d468b3e", "63a4c2f580cc79dee5904ccb5d468b3e");
    // The helper takes its file name from config, which AtesoDatabase set to learn_ateso.db, and
    // takes this callback for create, open and migrate events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory in the configuration, the framework SQLite one unless the builder was given
    // another, makes the actual helper.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Tracks changes to the two tables; there are no shadow tables or views.
   */
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The maps are empty because there are no FTS shadow tables and no views, so only the two
    // named tables are watched; a table left out of this list would not notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user","workbook");
  }

  /**
   * Deletes every row of both tables in one transaction; it must not run on the main thread.
   */
  @Override
  public void clearAllTables() {
    // Refused on the main thread because it rewrites the whole database.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or, on failure,
      // neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `workbook`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, after the transaction ends. The checkpoint folds the write-ahead log into
      // the main file, and VACUUM then shrinks the file. VACUUM is skipped while an outer
      // transaction is still open, because SQLite does not allow it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Names each DAO's type converters; neither DAO needs any.
   */
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by the DAO interface so Room can match each list against the converters supplied
    // through the builder.
    _typeConvertersMap.put(UsersDao.class, UsersDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WorkBookDao.class, WorkBookDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * There are no auto-migrations, so no specs are required.
   */
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * There are no auto-migrations at version 1.
   */
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returned empty rather than null, since Room iterates over the result.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  /**
   * Returns the `user` table's DAO, made on first use.
   */
  @Override
  public UsersDao usersDao() {
    // Fast path without locking once the DAO exists.
    if (_usersDao != null) {
      return _usersDao;
    } else {
      // Locking on this database and checking again inside makes at most one UsersDao_Impl per
      // database instance.
      synchronized(this) {
        if(_usersDao == null) {
          _usersDao = new UsersDao_Impl(this);
        }
        return _usersDao;
      }
    }
  }

  /**
   * Returns the `workbook` table's DAO, made on first use.
   */
  @Override
  public WorkBookDao workBookDao() {
    if (_workBookDao != null) {
      return _workBookDao;
    } else {
      synchronized(this) {
        if(_workBookDao == null) {
          // Same pattern as usersDao. Both getters lock on this, so building one DAO briefly
          // blocks the first call of the other getter.
          _workBookDao = new WorkBookDao_Impl(this);
        }
        return _workBookDao;
      }
    }
  }
}
