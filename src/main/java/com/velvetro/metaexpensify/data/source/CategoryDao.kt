/*
 * Room DAO that reads and bulk-writes the categories table.
 */
package com.velvetro.metaexpensify.data.source

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.velvetro.metaexpensify.data.model.room.CategoryRoom

import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface CategoryDao {

    @Query("SELECT * FROM categories")
    fun getCategoryList(): Single<List<CategoryRoom>>

    /**
     * REPLACE overwrites rows that share an existing primary key; rows missing from the new list
     * stay.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCategoryList(list: List<CategoryRoom>): Completable
}
