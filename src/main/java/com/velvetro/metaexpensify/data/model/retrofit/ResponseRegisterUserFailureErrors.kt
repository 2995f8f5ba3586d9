package com.velvetro.metaexpensify.data.model.retrofit

/**
 * With no SerializedName, the keys must be exactly "email", "password", "name" and "terms".
 */
data class ResponseRegisterUserFailureErrors(
    val email: String?,
    val password: String?,
    val name: String?,
    val terms: String?
)
