/*
 * Carries only an email address, which Gson writes under the key email.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class BodyResendCode(
    @SerializedName("email")
    val email: String
)
