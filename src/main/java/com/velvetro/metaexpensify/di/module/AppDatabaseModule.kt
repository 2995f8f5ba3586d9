/*
 * Creates the one Room database and hands out its DAOs as singletons, so every data source works
 * on the same database instance. Older installs are upgraded by a chain of single-step migrations
 * that only add columns; for example a device at schema version 3 opening a version 6 build runs 3
 * to 4, 4 to 5 and 5 to 6 in that order.
 */
package com.velvetro.metaexpensify.di.module

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.velvetro.metaexpensify.data.source.AppDatabase
import com.velvetro.metaexpensify.data.source.CategoryDao
import com.velvetro.metaexpensify.data.source.CurrencyDao
import com.velvetro.metaexpensify.data.source.ExpenseDao
import com.velvetro.metaexpensify.data.source.ReportDao
import com.velvetro.metaexpensify.data.source.UserDao
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object AppDatabaseModule {
    /**
     * Columns added with ALTER TABLE carry no NOT NULL constraint or default, so rows from before
     * the upgrade read null there; the entity classes must expect exactly these names, types and
     * nullability or Room's schema check fails when the database opens.
     */
    val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE expense ADD COLUMN read_only INTEGER")
        }
    }

    val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE user ADD COLUMN total_expenses INTEGER")
            database.execSQL("ALTER TABLE user ADD COLUMN total_reports INTEGER")
            database.execSQL("ALTER TABLE user ADD COLUMN subscription_plan TEXT")
        }
    }

    val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE report ADD COLUMN submitted_at TEXT")
            database.execSQL("ALTER TABLE report ADD COLUMN currency TEXT")
        }
    }

    val MIGRATION_4_5 = object : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE expense ADD COLUMN base_currency TEXT")
        }
    }

    val MIGRATION_5_6 = object : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE user ADD COLUMN base_currency TEXT")
        }
    }

    @Provides
    @Singleton
    fun provideAppDatabase(
        context: Context
    ): AppDatabase {
        // The file name fixes where data lives, so changing it starts an empty database; with no
        // destructive fallback set, a version lacking a migration path makes Room throw on open,
        // so each new schema version needs its Migration added to this list.
        return Room.databaseBuilder(
            context,
            AppDatabase::class.java, "app_database"
        ).addMigrations(
            MIGRATION_1_2,
            MIGRATION_2_3,
            MIGRATION_3_4,
            MIGRATION_4_5,
            MIGRATION_5_6,
        ).build()
    }

    @Provides
    @Singleton
    fun provideCategoryDao(
        appDatabase: AppDatabase
    ): CategoryDao = appDatabase.categoryDao()

    @Provides
    @Singleton
    fun provideExpenseDao(
        appDatabase: AppDatabase
    ): ExpenseDao = appDatabase.expenseDao()

    @Provides
    @Singleton
    fun provideReportDao(
        appDatabase: AppDatabase
    ): ReportDao = appDatabase.reportDao()

    @Provides
    @Singleton
    fun provideCurrencyDao(
        appDatabase: AppDatabase
    ): CurrencyDao = appDatabase.currencyDao()

    @Provides
    @Singleton
    fun provideUserDao(
        appDatabase: AppDatabase
    ): UserDao = appDatabase.userDao()
}
