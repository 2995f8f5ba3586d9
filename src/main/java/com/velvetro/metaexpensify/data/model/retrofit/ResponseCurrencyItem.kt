package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * A currency as the server lists it; prependSymbol says whether the symbol goes before the amount.
 */
data class ResponseCurrencyItem(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("code")
    val code: String?,
    @SerializedName("symbol")
    val symbol: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("prepend_symbol")
    val prependSymbol: Boolean?
)
