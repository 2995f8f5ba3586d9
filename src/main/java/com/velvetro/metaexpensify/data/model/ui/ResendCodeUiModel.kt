/*
 * Wraps a single non-null email string as an immutable value with generated equality.
 */
package com.velvetro.metaexpensify.data.model.ui

data class ResendCodeUiModel (
    val email: String
)
