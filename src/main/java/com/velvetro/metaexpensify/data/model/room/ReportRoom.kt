/*
 * Holds one report record with its totals; id and token are required, and dates are kept as
 * nullable strings.
 */
package com.velvetro.metaexpensify.data.model.room

data class ReportRoom(
    val id: Long,
    val token: String,
    val name: String?,
    val reportDate: String?,
    val submittedAt: String?,
    val status: String?,
    val totalToReimburse: Float?,
    val totalAmount: Float?,
    val currency: String?
)
