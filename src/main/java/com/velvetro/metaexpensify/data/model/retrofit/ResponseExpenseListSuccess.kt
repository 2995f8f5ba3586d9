package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * One page of expenses with its links and paging information.
 */
data class ResponseExpenseListSuccess(
    @SerializedName("data")
    val data: List<ResponseExpenseItem>?,
    @SerializedName("links")
    val links: ResponseExpenseLinks?,
    @SerializedName("meta")
    val meta: ResponseListMeta?
)
