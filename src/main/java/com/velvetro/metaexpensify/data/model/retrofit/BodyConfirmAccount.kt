/*
 * Holds an email and a verification code, which Gson writes under the keys email and code.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class BodyConfirmAccount(
    @SerializedName("email")
    val email: String,
    @SerializedName("code")
    val code: String
)
