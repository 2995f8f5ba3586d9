package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * An error body that carries only a message; message is null when the body has none.
 */
data class ResponseMessageOnlyFailure(
    @SerializedName("message")
    val message: String?
)
