/*
 * Adds nullable status, from and to filters to the sort and page fields.
 */
package com.velvetro.metaexpensify.data.model.retrofit

data class ParamsReportList(
    val orderBy: String,
    val direction: String,
    val page: Int,
    val status: String?,
    val from: String?,
    val to: String?
)
