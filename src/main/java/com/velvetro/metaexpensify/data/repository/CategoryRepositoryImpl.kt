/*
 * Serves categories by emitting the locally stored list first and then the list fetched from the
 * server with the auth token, each wrapped as a CategoryListResult case, and stores server items
 * locally after converting them.
 */
package com.velvetro.metaexpensify.data.repository

import com.velvetro.metaexpensify.data.model.result.CategoryListResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseCategoryItem
import com.velvetro.metaexpensify.data.source.CategoryLocalSource
import com.velvetro.metaexpensify.data.source.CategoryRemoteSource
import com.velvetro.metaexpensify.util.Converter

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

import javax.inject.Inject

class CategoryRepositoryImpl
@Inject constructor(
    private val authToken: String,
    private val categoryLocalSource: CategoryLocalSource,
    private val categoryRemoteSource: CategoryRemoteSource
) : CategoryRepository {

    // Single.concat subscribes in order, so the remote request starts only after the local Single
    // succeeds; a local error ends the stream without a remote call.
    override fun getCategoryList(): Flowable<CategoryListResult> =
        Single.concat(
            categoryLocalSource.getCategoryList().map<CategoryListResult> {
                CategoryListResult.Local(it)
            },
            categoryRemoteSource.getCategoryList(authToken)
                .map<CategoryListResult> {
                    CategoryListResult.Remote(it)
                }
        )

    override fun insertCategoryList(list: List<ResponseCategoryItem>): Completable =
        categoryLocalSource.insertLocalCategoryList(list.mapNotNull {
            Converter.convertCategoryRespToCategoryRoom(
                it
            )
        })
}
