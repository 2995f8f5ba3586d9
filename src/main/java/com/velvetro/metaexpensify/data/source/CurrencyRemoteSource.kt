package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.retrofit.ResponseCurrencyListSuccess

import io.reactivex.Single

/**
 * Interface, which defines event, which could be obtained from server for curerncy list
 */
interface CurrencyRemoteSource {

    /**
     * Emits the success body directly, with no NetworkResult wrapper for failures.
     */
    fun getCurrencyList(
        token: String
    ): Single<ResponseCurrencyListSuccess>
}
