/*
 * Declares the server calls for the user: fetching the profile and registering or unregistering
 * this device. Each call emits its bare success body rather than a NetworkResult.
 */
package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.retrofit.ResponseDeviceDeleteSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseDeviceRegisterSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseUserSuccess

import io.reactivex.Single

/**
 * Interface, which defines event, which could be obtained from server for user
 */
interface UserRemoteSource {

    fun getUser(token: String): Single<ResponseUserSuccess>

    /**
     * Unregistering needs only the token and uuid, not the fcmToken.
     */
    fun unregisterDevice(
        token: String,
        uuid: String
    ): Single<ResponseDeviceDeleteSuccess>

    fun registerDevice(
        token: String,
        uuid: String,
        fcmToken: String
    ): Single<ResponseDeviceRegisterSuccess>
}
