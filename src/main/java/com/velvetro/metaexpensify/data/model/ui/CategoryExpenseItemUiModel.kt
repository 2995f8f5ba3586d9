package com.velvetro.metaexpensify.data.model.ui

/**
 * color overrides ForCategorization and may be null. The sum is a Float.
 */
data class CategoryExpenseItemUiModel(
    val id: Long,
    val expenseSum: Float,
    val name: String?,
    override val color: String?,
) : ForCategorization
