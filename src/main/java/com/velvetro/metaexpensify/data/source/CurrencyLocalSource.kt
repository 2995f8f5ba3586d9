/*
 * Contract for reading the cached currency list and storing a fresh one locally.
 */
package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.room.CurrencyRoom

import io.reactivex.Completable
import io.reactivex.Single

interface CurrencyLocalSource {

    fun getCurrencyList() : Single<List<CurrencyRoom>>

    fun insertLocalCurrencyList(list: List<CurrencyRoom>) : Completable
}
