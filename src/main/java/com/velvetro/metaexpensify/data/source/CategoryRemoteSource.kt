/*
 * Contract for fetching the category list from the server with a raw token.
 */
package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.retrofit.ResponseCategoryListSuccess

import io.reactivex.Single

interface CategoryRemoteSource {

    fun getCategoryList(token: String) : Single<ResponseCategoryListSuccess>
}
