package com.velvetro.metaexpensify.data.model.ui

/**
 * color may be null. The sum is a Float.
 */
data class CategoryExpenseItemUiModel(
    val id: Long,
    val expenseSum: Float,
    val name: String?,
    val color: String?,
) : ForCategorization
