/*
 * Declares the Room database holding five entity tables (users, reports, expenses, currencies and
 * categories) at schema version 6.
 */
package com.velvetro.metaexpensify.data.source

import androidx.room.Database
import androidx.room.RoomDatabase

import com.velvetro.metaexpensify.data.model.room.CategoryRoom
import com.velvetro.metaexpensify.data.model.room.CurrencyRoom
import com.velvetro.metaexpensify.data.model.room.ExpenseRoom
import com.velvetro.metaexpensify.data.model.room.ReportRoom
import com.velvetro.metaexpensify.data.model.room.UserRoom

/**
 * Main database description.
 *
 */
@Database(
    entities = [
        (UserRoom::class),
        (ReportRoom::class),
        (ExpenseRoom::class),
        (CurrencyRoom::class),
        (CategoryRoom::class)],
    version = 6
)
/**
 * Room generates the implementation, and each abstract accessor returns the DAO for one entity
 * table. Changing entities or columns requires raising the version number.
 */
abstract class AppDatabase : RoomDatabase() {

    abstract fun userDao(): UserDao

    abstract fun reportDao(): ReportDao

    abstract fun expenseDao(): ExpenseDao

    abstract fun currencyDao(): CurrencyDao

    abstract fun categoryDao(): CategoryDao
}
