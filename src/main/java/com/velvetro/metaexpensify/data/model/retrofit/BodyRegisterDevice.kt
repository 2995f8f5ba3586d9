/*
 * Carries a device's id, type and registration token plus an active boolean, which Gson writes
 * under snake_case keys such as device_id.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class BodyRegisterDevice(
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("device_type")
    val deviceType: String,
    @SerializedName("registration_token")
    val registrationToken: String,
    @SerializedName("active")
    val active: Boolean
)
