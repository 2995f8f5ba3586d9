/*
 * Maps a single-expense reply, holding one expense item under the key data.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class ResponseExpenseByIdSuccess(
    @SerializedName("data")
    val data: ResponseExpenseItem?
)
