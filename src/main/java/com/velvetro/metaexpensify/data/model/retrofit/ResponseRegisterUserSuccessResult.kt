/*
 * Receives the registered user's id, email and names, with SerializedName mapping snake_case keys
 * such as last_name onto the camelCase properties.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON reads as null instead of failing.
 */
data class ResponseRegisterUserSuccessResult(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("last_name")
    val lastName: String?
)
