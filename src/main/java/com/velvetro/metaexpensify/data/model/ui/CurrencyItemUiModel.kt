/*
 * Holds one currency; every field except id may be null, including prependSymbol.
 */
package com.velvetro.metaexpensify.data.model.ui

data class CurrencyItemUiModel(
    val id: Long,
    val code: String?,
    val symbol: String?,
    val name: String?,
    val prependSymbol: Boolean?,
)
