package com.velvetro.metaexpensify.data.model.retrofit

/**
 * With no SerializedName, the keys must be exactly "email" and "code".
 */
data class ResponseConfirmAccountFailureErrors(
    val email: String?,
    val code: String?
)
