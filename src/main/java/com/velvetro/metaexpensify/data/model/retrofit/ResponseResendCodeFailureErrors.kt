package com.velvetro.metaexpensify.data.model.retrofit

/**
 * With no SerializedName, the key must be exactly "email".
 */
data class ResponseResendCodeFailureErrors(
    val email: String?
)
