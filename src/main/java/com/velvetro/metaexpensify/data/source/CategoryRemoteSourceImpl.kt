/*
 * Fetches categories through the Retrofit Api. The raw token is wrapped with
 * FormatHelper.constructBearerToken before it goes into the Authorization header.
 */
package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.retrofit.ResponseCategoryListSuccess
import com.velvetro.metaexpensify.util.FormatHelper

import io.reactivex.Single

import javax.inject.Inject

class CategoryRemoteSourceImpl @Inject constructor(
    private val retrofitService: Api
) : CategoryRemoteSource {

    override fun getCategoryList(token: String): Single<ResponseCategoryListSuccess> {
        return retrofitService.getCategories(FormatHelper.constructBearerToken(token))
    }
}
