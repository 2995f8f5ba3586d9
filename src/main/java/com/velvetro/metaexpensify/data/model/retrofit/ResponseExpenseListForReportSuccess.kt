/*
 * Maps a data array of expense items; a missing array leaves data null rather than empty.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class ResponseExpenseListForReportSuccess(
    @SerializedName("data")
    val data: List<ResponseExpenseItem>?
)
