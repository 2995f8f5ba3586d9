package com.velvetro.metaexpensify.data.repository

import android.content.Context

import com.velvetro.metaexpensify.data.model.result.UserResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseDeviceDeleteSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseDeviceRegisterSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseUser

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Contract for user data access.
 */
interface UserRepository {

    /**
     * Get user data, its meant to be the default way to fetch user data.
     */
    fun getUser(): Flowable<UserResult>

    /**
     * Register this device.
     * @param uuid User's generated unique id.
     * @param fcmToken Firebase token used to deliver push notifications.
     * @return Response of type [ResponseDeviceRegisterSuccess].
     */
    fun registerDevice(uuid: String, fcmToken: String): Single<ResponseDeviceRegisterSuccess>

    /**
     * Unregister this device.
     * @param uuid User's generated unique id.
     * @return Response of type [ResponseDeviceDeleteSuccess].
     */
    fun unregisterDevice(uuid: String): Single<ResponseDeviceDeleteSuccess>

    /**
     * Replace local user data, from [ResponseUser].
     */
    fun updateLocalUser(response: ResponseUser): Completable

    /**
     * Get a unique identifier for this user.
     * @param context Application context.
     * @return device generated uuid as a String
     */
    fun getUuid(context: Context): String

}
