/*
 * Sealed result saying whether currencies came as local CurrencyRoom rows or as a remote success
 * response, so callers can match both cases.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.retrofit.ResponseCurrencyListSuccess
import com.velvetro.metaexpensify.data.model.room.CurrencyRoom

sealed class CurrencyListResult {
    data class Local(val result: List<CurrencyRoom>) : CurrencyListResult()
    data class Remote(val result: ResponseCurrencyListSuccess) : CurrencyListResult()
}
