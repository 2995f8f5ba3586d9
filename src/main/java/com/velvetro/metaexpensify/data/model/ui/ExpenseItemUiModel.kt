/*
 * Holds one expense row, with its amount in its own currency and in a base currency.
 */
package com.velvetro.metaexpensify.data.model.ui

data class ExpenseItemUiModel(
    val id: Long,
    val title: String?,
    val categoryId: Long?,
    val amount: Float?,
    val currency: String?,
    val baseAmount: Float?,
    val baseCurrency: String?,
    val date: String?
) : ForCategorization
