/*
 * Wraps a user profile found under the JSON key "data".
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class ResponseUserSuccess(
    @SerializedName("data")
    val data: ResponseUser?
)
