/*
 * Holds the message string returned inside the deletion reply's data object.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class ResponseExpenseDeleteSuccessData(
    @SerializedName("message")
    val message: String?
)
