/*
 * Passes category reads and writes straight to CategoryDao. The returned Single and Completable
 * are the DAO's own, so its queries run only when they are subscribed to.
 */
package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.room.CategoryRoom

import io.reactivex.Completable
import io.reactivex.Single

import javax.inject.Inject

class CategoryLocalSourceImpl @Inject constructor(
    private val categoryDao: CategoryDao
) : CategoryLocalSource {

    private val logTag = javaClass.simpleName

    override fun getCategoryList(): Single<List<CategoryRoom>> {
        return categoryDao.getCategoryList()
    }

    override fun insertLocalCategoryList(list: List<CategoryRoom>): Completable {
        return categoryDao.insertCategoryList(list)
    }
}
