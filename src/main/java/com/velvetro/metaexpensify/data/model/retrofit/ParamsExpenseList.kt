/*
 * Bundles a sort field, sort direction and page number, with no SerializedName annotations.
 */
package com.velvetro.metaexpensify.data.model.retrofit

data class ParamsExpenseList(
    val orderBy: String,
    val direction: String,
    val page: Int
)
