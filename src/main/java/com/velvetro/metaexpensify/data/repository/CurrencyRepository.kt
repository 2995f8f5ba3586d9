/*
 * Declares currency data access: a stream of CurrencyListResult values and a Completable that
 * stores a list of server currency items.
 */
package com.velvetro.metaexpensify.data.repository

import com.velvetro.metaexpensify.data.model.result.CurrencyListResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseCurrencyItem

import io.reactivex.Completable
import io.reactivex.Flowable

interface CurrencyRepository {
    fun getCurrencyList(): Flowable<CurrencyListResult>
    fun insertCurrencyList(list: List<ResponseCurrencyItem>): Completable
}
