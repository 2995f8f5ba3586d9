/*
 * Holds one report row with its name, date, status and reimbursable total; only id is non-null.
 */
package com.velvetro.metaexpensify.data.model.ui

data class ReportItemUiModel(
    val id: Long,
    val date: String?,
    val name: String?,
    val totalToReimburse: Float?,
    val status: String?,
    val currency: String?
)
