/*
 * Holds a message plus field errors; keys must match the field names exactly.
 */
package com.velvetro.metaexpensify.data.model.retrofit

data class ResponseConfirmAccountFailure(
    val message: String?,
    val errors: ResponseConfirmAccountFailureErrors?
)
