/*
 * Wraps one comment string, which Gson serializes under the JSON key comment.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class BodyPostComment(
    @SerializedName("comment")
    val comment: String
)
