/*
 * Holds three text values, one per column of a header.
 */
package com.velvetro.metaexpensify.data.model.other

data class ThreeColumnHeader(
    val firstColumn: String,
    val secondColumn: String,
    val thirdColumn: String,
)
