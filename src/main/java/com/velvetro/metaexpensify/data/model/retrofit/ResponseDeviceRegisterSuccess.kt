/*
 * Maps the device registration reply, whose payload sits under the JSON key data.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class ResponseDeviceRegisterSuccess(
    @SerializedName("data")
    val data: ResponseDeviceRegisterData?
)
