/*
 * Wraps the token payload found under the JSON key "data".
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class ResponseTokenSuccess(
    @SerializedName("data")
    val data: ResponseTokenSuccessData?
)
