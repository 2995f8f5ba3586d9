/*
 * Pairs an email with a password, which Gson writes under JSON keys of the same names.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class BodyToken(
    @SerializedName("email")
    val email: String,
    @SerializedName("password")
    val password: String
)
