/*
 * Pairs a non-null email and password, compared field by field as a data class.
 */
package com.velvetro.metaexpensify.data.model.ui

data class LoginUiModel(
    val email: String,
    val password: String,
)
