package com.velvetro.metaexpensify.data.model.ui

/**
 * Marker interface with no members; ExpenseItemUiModel and CategoryExpenseItemUiModel implement it.
 */
interface ForCategorization
