/*
 * Sends user and device requests through the Retrofit API and converts the raw token to a bearer
 * header value on every call. Device registration builds a request body, while fetching the user
 * and unregistering pass only the header and, for unregistering, the uuid.
 */
package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.retrofit.BodyRegisterDevice
import com.velvetro.metaexpensify.data.model.retrofit.ResponseDeviceDeleteSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseDeviceRegisterSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseUserSuccess
import com.velvetro.metaexpensify.util.FormatHelper

import io.reactivex.Single

import javax.inject.Inject

/**
 * Implementation of [UserRemoteSource] using Retrofit for server connection
 */
class UserRemoteSourceImpl @Inject constructor(
    private val retrofitService: Api
) : UserRemoteSource {

    override fun getUser(token: String): Single<ResponseUserSuccess> =
        retrofitService.getUser(FormatHelper.constructBearerToken(token))

    override fun unregisterDevice(token: String, uuid: String): Single<ResponseDeviceDeleteSuccess> =
        retrofitService.deleteDevice(FormatHelper.constructBearerToken(token), uuid)


    override fun registerDevice(token: String, uuid: String, fcmToken: String): Single<ResponseDeviceRegisterSuccess> {
        // The arguments are positional: the uuid, a fixed "android" platform string, the FCM token
        // and a true value. Every registration therefore sends the same platform string and flag.
        val body = BodyRegisterDevice(
            uuid,
            "android",
            fcmToken,
            true
        )
        return retrofitService.registerDevice(FormatHelper.constructBearerToken(token), body)
    }
}
