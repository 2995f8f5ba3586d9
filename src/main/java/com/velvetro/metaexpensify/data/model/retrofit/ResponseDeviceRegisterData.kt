package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * The device as the server registered it.
 */
data class ResponseDeviceRegisterData(
    @SerializedName("device_id")
    val deviceId: String?,
    @SerializedName("device_type")
    val deviceType: String?,
    @SerializedName("active")
    val active: Boolean?
)
