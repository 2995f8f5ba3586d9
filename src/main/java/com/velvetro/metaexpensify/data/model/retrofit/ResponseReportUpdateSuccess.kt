package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * The report after its update; data is null when the response has no "data" object.
 */
data class ResponseReportUpdateSuccess(
    @SerializedName("data")
    val data: ResponseReportItem?
)
