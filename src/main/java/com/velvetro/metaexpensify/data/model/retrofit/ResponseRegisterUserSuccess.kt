package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * Unwraps the "data" envelope of a registration.
 */
data class ResponseRegisterUserSuccess(
    @SerializedName("data")
    val data: ResponseRegisterUserSuccessData?
)
