/*
 * Pairs an email with a code; neither field can be null.
 */
package com.velvetro.metaexpensify.data.model.ui

data class ConfirmAccountUiModel(
    val email: String,
    val code: String,
)
