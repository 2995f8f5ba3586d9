package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * Unwraps the "data" envelope of the currency list.
 */
data class ResponseCurrencyListSuccess(
    @SerializedName("data")
    val data: List<ResponseCurrencyItem>?
)
