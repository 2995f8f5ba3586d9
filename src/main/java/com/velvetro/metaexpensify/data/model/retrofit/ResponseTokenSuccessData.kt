/*
 * Holds the access token and user result read from the "data" object.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class ResponseTokenSuccessData(
    @SerializedName("access_token")
    val accessToken: String?,
    @SerializedName("result")
    val result : ResponseTokenSuccessResult?
)
