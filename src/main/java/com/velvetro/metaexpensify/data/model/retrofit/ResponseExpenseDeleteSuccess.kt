/*
 * Maps an expense deletion reply, with its payload nested under the key data.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class ResponseExpenseDeleteSuccess(
    @SerializedName("data")
    val data: ResponseExpenseDeleteSuccessData?
)
