package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * A "data" object that carries only a message.
 */
data class ResponseMessageData(
    @SerializedName("message")
    val message: String?
)
