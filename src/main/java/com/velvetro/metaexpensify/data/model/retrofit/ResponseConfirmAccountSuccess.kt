package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * A confirmed account comes with its access token, as a login does.
 */
data class ResponseConfirmAccountSuccess(
    @SerializedName("data")
    val data: ResponseTokenSuccessData?
)
