/*
 * Fetches the currency list from the server through the Retrofit API. Before each call it turns
 * the raw user token into a bearer header value.
 */
package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.util.FormatHelper

import javax.inject.Inject

/**
 * Implementation of [CurrencyRemoteSource] using Retrofit for server connection
 */
class CurrencyRemoteSourceImpl @Inject constructor(
    private val retrofitService: Api
) : CurrencyRemoteSource {

    override fun getCurrencyList(token: String) =
        retrofitService.getCurrencies(FormatHelper.constructBearerToken(token))
}
