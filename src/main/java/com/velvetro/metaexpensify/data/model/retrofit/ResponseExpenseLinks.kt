/*
 * Holds pagination link strings under the keys first, last, prev and next; any key absent from the
 * JSON leaves that field null.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class ResponseExpenseLinks(
    @SerializedName("first")
    val first: String?,
    @SerializedName("last")
    val last: String?,
    @SerializedName("prev")
    val prev: String?,
    @SerializedName("next")
    val next: String?
)
