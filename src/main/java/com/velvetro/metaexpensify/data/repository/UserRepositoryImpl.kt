/*
 * Serves the current user and device registration for the one auth token injected at construction,
 * pairing a local user store with remote calls. getUser emits the cached user and then the server
 * copy, each tagged with its source. updateLocalUser converts a server response and replaces the
 * cached row for that token. Device calls go straight to the remote source.
 */
package com.velvetro.metaexpensify.data.repository

import android.content.Context

import com.velvetro.metaexpensify.data.model.result.UserResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseDeviceDeleteSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseDeviceRegisterSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseUser
import com.velvetro.metaexpensify.data.source.UserLocalSource
import com.velvetro.metaexpensify.data.source.UserRemoteSource
import com.velvetro.metaexpensify.util.Converter
import com.velvetro.metaexpensify.util.LogUtils

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

import javax.inject.Inject

/**
 * Implementation of [UserRepository] interface.
 *
 */
class UserRepositoryImpl @Inject constructor(
    private val authToken: String,
    private val userLocalSource: UserLocalSource,
    private val userRemoteSource: UserRemoteSource
) : UserRepository {

    val logTag: String = javaClass.simpleName

    override fun getUser(): Flowable<UserResult> {
        // concat subscribes to the remote call only after the local Maybe completes. An empty
        // cache therefore gives just the Remote item, and a local error ends the stream before any
        // network call is made.
        return Maybe.concat<UserResult>(
            userLocalSource
                .getUserForToken(authToken)
                .map { UserResult.Local(it) },
            userRemoteSource
                .getUser(authToken)
                .toMaybe()
                .map { UserResult.Remote(it) }
        )
    }

    override fun unregisterDevice(uuid: String): Single<ResponseDeviceDeleteSuccess> {
        return userRemoteSource.unregisterDevice(
            token = authToken,
            uuid = uuid
        )
    }

    override fun registerDevice(uuid: String, fcmToken: String): Single<ResponseDeviceRegisterSuccess> {
        return userRemoteSource.registerDevice(
            token = authToken,
            uuid = uuid,
            fcmToken = fcmToken,
        )
    }

    override fun getUuid(context: Context): String {
        return userLocalSource.getUUID(context)
    }

    override fun updateLocalUser(response: ResponseUser): Completable {
        // If conversion returns null, nothing is stored and an already-complete Completable is
        // returned. The error is logged when this method runs, not on subscribe.
        return Converter.convertUserResponseToUserRoom(authToken, response)
            ?.run { userLocalSource.replaceLocalUserForToken(this) }
            ?: Completable.complete()
                .apply { LogUtils.logError(logTag, "Can't update local user. Conversion is null.") }
    }
}
