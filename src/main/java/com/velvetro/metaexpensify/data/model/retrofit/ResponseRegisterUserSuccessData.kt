/*
 * Holds the parsed JSON body of a successful registration: an access token and the registered
 * user's details.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class ResponseRegisterUserSuccessData(
    @SerializedName("access_token")
    val accessToken: String?,
    @SerializedName("result")
    val result: ResponseRegisterUserSuccessResult?
)
