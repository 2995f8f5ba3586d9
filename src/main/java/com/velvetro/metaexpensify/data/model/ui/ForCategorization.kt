package com.velvetro.metaexpensify.data.model.ui

/**
 * Marker interface with no members; ExpenseItemUiModel implements it.
 */
interface ForCategorization
