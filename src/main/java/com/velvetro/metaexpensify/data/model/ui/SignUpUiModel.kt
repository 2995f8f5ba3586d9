/*
 * Holds five non-null sign-up strings, keeping the password and its confirmation as separate
 * fields.
 */
package com.velvetro.metaexpensify.data.model.ui

data class SignUpUiModel(
    val firstName: String,
    val lastName: String,
    val email: String,
    val password: String,
    val passwordConfirmation: String,
)
