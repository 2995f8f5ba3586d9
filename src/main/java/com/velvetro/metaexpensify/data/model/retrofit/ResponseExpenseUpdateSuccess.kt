package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * The updated expense; data is null when the response has no "data" object.
 */
data class ResponseExpenseUpdateSuccess(
    @SerializedName("data")
    val data: ResponseExpenseItem?
)
