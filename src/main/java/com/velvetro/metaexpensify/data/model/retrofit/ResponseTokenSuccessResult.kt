/*
 * Describes the user returned with a token; snake_case JSON keys such as "last_name" map onto
 * camelCase properties.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class ResponseTokenSuccessResult(
    @SerializedName("id")
    val id : Long?,
    @SerializedName("email")
    val email : String?,
    @SerializedName("name")
    val name : String?,
    @SerializedName("last_name")
    val lastName : String?
)
