/*
 * Wraps a report's history, read from the JSON data array; a missing array leaves data null, not
 * empty.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class ResponseReportHistorySuccess(
    @SerializedName("data")
    val data: List<ResponseReportHistoryItem>?
)
