/*
 * Holds sign-up fields for Gson: lastName and passwordConfirmation map to last_name and
 * password_confirmation, and terms is sent as a JSON boolean.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class BodyRegisterUser(
    @SerializedName("email")
    val email: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("last_name")
    val lastName: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("password_confirmation")
    val passwordConfirmation: String,
    @SerializedName("terms")
    val terms: Boolean
)
