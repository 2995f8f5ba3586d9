/*
 * Holds one category record; every field except id may be null.
 */
package com.velvetro.metaexpensify.data.model.room

data class CategoryRoom(
    val id: Long,
    val name: String?,
    val slug: String?,
    val color: String?,
    val iconClass: String?,
)
