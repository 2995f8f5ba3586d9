/*
 * Implements AppDatabase on Room with five tables: user, report, expense, currencies and
 * categories. createOpenHelper sets up a RoomOpenHelper delegate and then builds the SQLite helper
 * from the configuration's factory. The delegate creates or drops the tables, records the identity
 * hash and validates each table's column set. TABLES, CREATE_QUERIES and COLUMNS are parallel
 * arrays indexed by table, so adding or renaming a table means changing all three at the same
 * position. Each DAO is created lazily, once per database object, and then cached.
 */
package com.velvetro.metaexpensify.data.source;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Room implementation of AppDatabase at schema version 6. Older files reach it through the
 * migrations of AppDatabaseModule; the schema is checked column by column after a migration.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Room compares this with the file's stored version to decide whether to create, open or
   * migrate.
   */
  private static final int VERSION = 6;

  /**
   * Written to Room's master table when the file is created, and given as both identity hashes to
   * RoomOpenHelper, which checks it against the stored value on later opens.
   */
  private static final String IDENTITY_HASH = "b1d6c0a2e5f34e7a9c8d4b3a2f1e0d96";

  /**
   * The order must match CREATE_QUERIES and COLUMNS. The same list is also used for dropping,
   * clearing and invalidation tracking.
   */
  private static final String[] TABLES = {"user", "report", "expense", "currencies", "categories"};

  /**
   * Every statement uses IF NOT EXISTS, so createAllTables leaves an existing table as it is. Each
   * table has an INTEGER primary key id, and user, report and expense also require a non-null
   * token.
   */
  private static final String[] CREATE_QUERIES = {
      "CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER NOT NULL, `token` TEXT NOT NULL, `email` TEXT, `name` TEXT, `last_name` TEXT, `is_staff` INTEGER, `profile_photo_url` TEXT, `organization_id` INTEGER, `organization_name` TEXT, `organization_logo_url` TEXT, `base_currency` TEXT, `role_id` INTEGER, `role_slug` TEXT, `role_name` TEXT, `total_expenses` INTEGER, `total_reports` INTEGER, `subscription_plan` TEXT, PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `report` (`id` INTEGER NOT NULL, `token` TEXT NOT NULL, `name` TEXT, `report_date` TEXT, `submitted_at` TEXT, `status` TEXT, `total_to_reimburse` REAL, `total_amount` REAL, `currency` TEXT, PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `expense` (`id` INTEGER NOT NULL, `token` TEXT NOT NULL, `report_id` INTEGER, `user_id` INTEGER, `name` TEXT, `description` TEXT, `expense_date` TEXT, `amount` REAL, `currency` TEXT, `base_amount` REAL, `base_currency` TEXT, `created_at` TEXT, `updated_at` TEXT, `attachment_url` TEXT, `expense_rate` REAL, `category_id` INTEGER, `read_only` INTEGER, PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `currencies` (`id` INTEGER NOT NULL, `code` TEXT, `symbol` TEXT, `name` TEXT, `prepend_symbol` INTEGER, PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `categories` (`id` INTEGER NOT NULL, `name` TEXT, `slug` TEXT, `color` TEXT, `icon_class` TEXT, PRIMARY KEY(`id`))"
  };

  /**
   * Column names per table, in TABLES order. onValidateSchema compares them as sets, so neither
   * column order nor column types are checked.
   */
  private static final List<List<String>> COLUMNS = Arrays.asList(
      Arrays.asList("id", "token", "email", "name", "last_name", "is_staff", "profile_photo_url", "organization_id", "organization_name", "organization_logo_url", "base_currency", "role_id", "role_slug", "role_name", "total_expenses", "total_reports", "subscription_plan"),
      Arrays.asList("id", "token", "name", "report_date", "submitted_at", "status", "total_to_reimburse", "total_amount", "currency"),
      Arrays.asList("id", "token", "report_id", "user_id", "name", "description", "expense_date", "amount", "currency", "base_amount", "base_currency", "created_at", "updated_at", "attachment_url", "expense_rate", "category_id", "read_only"),
      Arrays.asList("id", "code", "symbol", "name", "prepend_symbol"),
      Arrays.asList("id", "name", "slug", "color", "icon_class"));

  /**
   * Volatile, so the unlocked first read in the DAO getters sees a fully published DAO.
   */
  private volatile UserDao _userDao;

  private volatile ReportDao _reportDao;

  private volatile ExpenseDao _expenseDao;

  private volatile CurrencyDao _currencyDao;

  private volatile CategoryDao _categoryDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // RoomOpenHelper calls createAllTables for a new file and runs onValidateSchema after a
    // migration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(VERSION) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        for (String _query : CREATE_QUERIES) {
          _db.execSQL(_query);
        }
        // Stores IDENTITY_HASH in Room's master table so later opens can compare it.
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Drops the tables in TABLES order; IF EXISTS stops a missing table from aborting the
        // loop.
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
      }

      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        // Keeps the opened database and starts invalidation tracking on it before the registered
        // callbacks run, so those callbacks see a tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before migrations run; no FTS tables are declared here.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase _db) {
        // Each table must have exactly the columns that the DAOs read and write.
        for (int _i = 0; _i < TABLES.length; _i++) {
          // Example: if a migration left expense without read_only, the found set lacks that name,
          // the two sets differ and the result names expense with both sets. An extra column fails
          // the same way.
          final Set<String> _expected = new HashSet<>(COLUMNS.get(_i));
          final Set<String> _found = TableInfo.read(_db, TABLES[_i]).columns.keySet();
          if (!_expected.equals(_found)) {
            // Returns on the first mismatching table, so later tables are not checked in that
            // pass.
            return new RoomOpenHelper.ValidationResult(false, TABLES[_i]
                + "(com.velvetro.metaexpensify.data.source.AppDatabase).\n Expected:\n" + _expected
                + "\n Found:\n" + _found);
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // The shadow-table and view maps are empty, so only the five base tables are observed.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since deleting and vacuuming block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All the deletes commit together or not at all.
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally, so they run even when a delete failed. VACUUM is
      // skipped while an outer transaction is still open, because SQLite does not allow it inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDao userDao() {
    // Returns without locking once the DAO exists. The check is repeated inside the lock so two
    // threads cannot both create one, and the four other DAO getters follow the same pattern.
    if (_userDao != null) {
      return _userDao;
    }
    synchronized(this) {
      if (_userDao == null) {
        _userDao = new UserDao_Impl(this);
      }
      return _userDao;
    }
  }

  @Override
  public ReportDao reportDao() {
    if (_reportDao != null) {
      return _reportDao;
    }
    synchronized(this) {
      if (_reportDao == null) {
        _reportDao = new ReportDao_Impl(this);
      }
      return _reportDao;
    }
  }

  @Override
  public ExpenseDao expenseDao() {
    if (_expenseDao != null) {
      return _expenseDao;
    }
    synchronized(this) {
      if (_expenseDao == null) {
        _expenseDao = new ExpenseDao_Impl(this);
      }
      return _expenseDao;
    }
  }

  @Override
  public CurrencyDao currencyDao() {
    if (_currencyDao != null) {
      return _currencyDao;
    }
    synchronized(this) {
      if (_currencyDao == null) {
        _currencyDao = new CurrencyDao_Impl(this);
      }
      return _currencyDao;
    }
  }

  @Override
  public CategoryDao categoryDao() {
    if (_categoryDao != null) {
      return _categoryDao;
    }
    synchronized(this) {
      if (_categoryDao == null) {
        _categoryDao = new CategoryDao_Impl(this);
      }
      return _categoryDao;
    }
  }
}
