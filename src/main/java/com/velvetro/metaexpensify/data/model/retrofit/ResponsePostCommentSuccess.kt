package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * The server's confirmation of a posted comment.
 */
data class ResponsePostCommentSuccess(
    @SerializedName("message")
    val message: String?
)
