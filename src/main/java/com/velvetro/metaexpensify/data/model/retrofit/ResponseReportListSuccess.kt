package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * One page of reports with its links and paging information.
 */
data class ResponseReportListSuccess(
    @SerializedName("data")
    val data: List<ResponseReportItem>?,
    @SerializedName("links")
    val links: ResponseReportLinks?,
    @SerializedName("meta")
    val meta: ResponseListMeta?
)
