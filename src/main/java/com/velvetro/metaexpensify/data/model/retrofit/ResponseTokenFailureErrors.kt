/*
 * Carries error text for the email and password fields, each nullable.
 */
package com.velvetro.metaexpensify.data.model.retrofit

data class ResponseTokenFailureErrors(
    val email: String?,
    val password: String?
)
