/*
 * Serves the locally stored currency list by passing each read and insert straight to the injected
 * DAO, with no caching or threading of its own.
 */
package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.room.CurrencyRoom

import io.reactivex.Completable
import io.reactivex.Single

import javax.inject.Inject

/**
 * Implementation of [CurrencyLocalSource] using Room as underlying data source
 */
class CurrencyLocalSourceImpl @Inject constructor(
    private val currencyDao: CurrencyDao
) : CurrencyLocalSource {

    private val logTag = this::class.java.simpleName

    override fun getCurrencyList(): Single<List<CurrencyRoom>> =
        currencyDao.getCurrencyList()

    /**
     * Returns the DAO's Completable as is, so insert errors reach the caller unchanged.
     */
    override fun insertLocalCurrencyList(list: List<CurrencyRoom>): Completable =
        currencyDao.insertCurrencyList(list)
}
