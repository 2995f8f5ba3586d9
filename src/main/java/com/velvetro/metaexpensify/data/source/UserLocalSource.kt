package com.velvetro.metaexpensify.data.source

import android.content.Context

import com.velvetro.metaexpensify.data.model.room.UserRoom

import io.reactivex.Completable
import io.reactivex.Maybe

/**
 * Interface, which defines event, which could be obtained from DB for user
 * Can be used for receiving, inserting and replacing operations, by filtering data by user token
 */
interface UserLocalSource {

    fun getUserForToken(token: String): Maybe<UserRoom>

    /**
     * The token to replace under is taken from user.token, not passed separately.
     */
    fun replaceLocalUserForToken(user: UserRoom): Completable

    /**
     * Returns the same id on every call once one has been generated and stored.
     */
    fun getUUID(context: Context): String
}
