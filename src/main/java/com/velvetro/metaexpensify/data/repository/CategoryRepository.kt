/*
 * Declares a stream of category list results and a Completable that stores a list of retrofit
 * category response items.
 */
package com.velvetro.metaexpensify.data.repository

import com.velvetro.metaexpensify.data.model.result.CategoryListResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseCategoryItem

import io.reactivex.Completable
import io.reactivex.Flowable

interface CategoryRepository {
    fun getCategoryList(): Flowable<CategoryListResult>
    fun insertCategoryList(list: List<ResponseCategoryItem>): Completable
}
