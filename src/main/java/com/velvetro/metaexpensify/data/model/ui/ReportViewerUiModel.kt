/*
 * Immutable value holder for one report's display fields, where every field, the sums included, is
 * a nullable String.
 */
package com.velvetro.metaexpensify.data.model.ui

data class ReportViewerUiModel(
    val name: String?,
    val totalSum: String?,
    val totalToReimburse: String?,
    val created: String?,
    val status: String?,
    val currency: String?
)
