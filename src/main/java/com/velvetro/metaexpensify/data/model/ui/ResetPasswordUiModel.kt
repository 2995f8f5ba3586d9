/*
 * Carries one non-null email, with the same shape as the resend-code holder but as its own type.
 */
package com.velvetro.metaexpensify.data.model.ui

data class ResetPasswordUiModel (
    val email: String
)
