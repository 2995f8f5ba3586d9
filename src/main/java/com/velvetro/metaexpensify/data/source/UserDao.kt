/*
 * Declares the Room queries for the user record stored per token; UserLocalSourceImpl clears and
 * then inserts to replace it.
 */
package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.room.UserRoom

import io.reactivex.Completable
import io.reactivex.Maybe

/**
 * DB interface to query user data
 */
interface UserDao {

    fun getUserForToken(token: String): Maybe<UserRoom>

    fun clearUserForToken(token: String): Completable

    fun insertUser(user: UserRoom): Completable
}
