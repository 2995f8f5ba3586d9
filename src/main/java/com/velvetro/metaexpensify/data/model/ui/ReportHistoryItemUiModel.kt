/*
 * Holds one entry in a report's history: the action, who performed it and when; only id is
 * non-null.
 */
package com.velvetro.metaexpensify.data.model.ui

data class ReportHistoryItemUiModel(
    val id: Long,
    val actionType: String?,
    val actionMessage: String?,
    val actionUserEmail: String?,
    val actionUserFullName: String?,
    val updatedAt: String?,
)
