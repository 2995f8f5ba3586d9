package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * data.message is shown to the user; it may be null.
 */
data class ResponseResetPasswordSuccess(
    @SerializedName("data")
    val data: ResponseMessageData?
)
