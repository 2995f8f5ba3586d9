/*
 * Holds one category for display; only id is non-null, the rest may be null.
 */
package com.velvetro.metaexpensify.data.model.ui

data class CategoryItemUiModel(
    val id: Long,
    val name: String?,
    val slug: String?,
    val color: String?,
    val iconClass: String?,
)
