package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * Nothing of it is read; data may be null.
 */
data class ResponseResendCodeSuccess(
    @SerializedName("data")
    val data: ResponseMessageData?
)
