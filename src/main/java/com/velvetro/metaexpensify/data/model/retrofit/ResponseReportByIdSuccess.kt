/*
 * Wraps a single report fetched by id, which the JSON nests under a data key.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class ResponseReportByIdSuccess(
    @SerializedName("data")
    val data: ResponseReportItem?
)
