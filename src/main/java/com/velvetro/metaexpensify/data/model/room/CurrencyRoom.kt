/*
 * Holds one currency record; prependSymbol is nullable, so readers must handle three states.
 */
package com.velvetro.metaexpensify.data.model.room

data class CurrencyRoom(
    val id: Long,
    val code: String?,
    val symbol: String?,
    val name: String?,
    val prependSymbol: Boolean?,
)
