/*
 * Wraps a single non-null code string, so data class equality compares that string alone.
 */
package com.velvetro.metaexpensify.data.model.ui

data class WelcomeUiModel (
    val code: String
)
