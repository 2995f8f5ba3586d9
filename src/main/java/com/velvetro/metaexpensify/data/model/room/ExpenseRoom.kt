/*
 * Holds one expense record with both its own and its base amount and currency; only id and token
 * are non-null.
 */
package com.velvetro.metaexpensify.data.model.room

data class ExpenseRoom(
    val id: Long,
    val token: String,
    val reportId: Long?,
    val userId: Long?,
    val name: String?,
    val description: String?,
    val expenseDate: String?,
    val amount: Float?,
    val currency: String?,
    val baseAmount: Float?,
    val baseCurrency: String?,
    val createdAt: String?,
    val updatedAt: String?,
    val attachmentUrl: String?,
    val expenseRate: Float?,
    val categoryId: Long?,
    val readOnly: Int?
)
