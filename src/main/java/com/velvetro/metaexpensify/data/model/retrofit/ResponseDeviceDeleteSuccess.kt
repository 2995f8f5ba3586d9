package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * The server's confirmation of an unregistered device.
 */
data class ResponseDeviceDeleteSuccess(
    @SerializedName("message")
    val message: String?
)
