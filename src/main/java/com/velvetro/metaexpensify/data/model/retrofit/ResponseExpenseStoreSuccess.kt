package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * The stored expense; data is null when the response has no "data" object.
 */
data class ResponseExpenseStoreSuccess(
    @SerializedName("data")
    val data: ResponseExpenseItem?
)
