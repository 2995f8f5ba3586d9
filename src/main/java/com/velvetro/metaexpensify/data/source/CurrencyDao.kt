/*
 * Room DAO that reads and bulk-writes the currencies table.
 */
package com.velvetro.metaexpensify.data.source

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.velvetro.metaexpensify.data.model.room.CurrencyRoom

import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface CurrencyDao {

    @Query("SELECT * FROM currencies")
    fun getCurrencyList(): Single<List<CurrencyRoom>>

    /**
     * REPLACE overwrites rows that share an existing primary key, so reloading the list updates
     * them; rows not in the list remain.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCurrencyList(list: List<CurrencyRoom>): Completable
}
