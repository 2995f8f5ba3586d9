/*
 * Contract for reading the cached category list and saving a new one to local storage.
 */
package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.room.CategoryRoom

import io.reactivex.Completable
import io.reactivex.Single

interface CategoryLocalSource {

    fun getCategoryList() : Single<List<CategoryRoom>>

    fun insertLocalCategoryList(list: List<CategoryRoom>) : Completable
}
