/*
 * Wraps one email address, which Gson serializes under the JSON key email.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class BodyResetPassword(
    @SerializedName("email")
    val email: String
)
