/*
 * Holds the pagination link strings for the first, last and previous pages, each null when its key
 * is absent.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class ResponseReportLinks(
    @SerializedName("first")
    val first: String?,
    @SerializedName("last")
    val last: String?,
    @SerializedName("prev")
    val prev: String?
)
