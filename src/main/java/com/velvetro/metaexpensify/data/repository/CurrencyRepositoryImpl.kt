/*
 * Serves currencies by emitting the locally stored list and then the server list fetched with the
 * injected auth token, each wrapped as a CurrencyListResult case, and saves server items locally
 * after conversion.
 */
package com.velvetro.metaexpensify.data.repository

import com.velvetro.metaexpensify.data.model.result.CurrencyListResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseCurrencyItem
import com.velvetro.metaexpensify.data.source.CurrencyLocalSource
import com.velvetro.metaexpensify.data.source.CurrencyRemoteSource
import com.velvetro.metaexpensify.util.Converter

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

import javax.inject.Inject

class CurrencyRepositoryImpl
@Inject constructor(
    private val authToken: String,
    private val currencyLocalSource: CurrencyLocalSource,
    private val currencyRemoteSource: CurrencyRemoteSource
) : CurrencyRepository {

    override fun getCurrencyList(): Flowable<CurrencyListResult> =
        Single.concat(
            currencyLocalSource.getCurrencyList().map<CurrencyListResult> {
                CurrencyListResult.Local(it)
            },
            currencyRemoteSource.getCurrencyList(authToken)
                .map<CurrencyListResult> {
                    CurrencyListResult.Remote(it)
                }
        )

    override fun insertCurrencyList(list: List<ResponseCurrencyItem>): Completable =
        currencyLocalSource.insertLocalCurrencyList(list.mapNotNull {
            Converter.convertCurrencyRespToCurrencyRoom(
                it
            )
        })
}
