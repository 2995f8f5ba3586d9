/*
 * Reads and replaces the cached user through the DAO. It also hands out a device-wide UUID kept in
 * private shared preferences, which, unlike the other preference keys here, is not scoped by
 * token.
 */
package com.velvetro.metaexpensify.data.source

import android.content.Context
import android.content.SharedPreferences

import com.velvetro.metaexpensify.data.model.room.UserRoom

import io.reactivex.Completable
import io.reactivex.Maybe

import java.util.UUID

import javax.inject.Inject

/**
 * Implementation of [UserLocalSource] using Room as underlying data source
 */
class UserLocalSourceImpl @Inject constructor(
    private val userDao: UserDao
) : UserLocalSource {

    private val logTag = this::class.java.simpleName

    override fun getUserForToken(token: String): Maybe<UserRoom> = userDao.getUserForToken(token)

    /**
     * The token to clear is taken from the user itself, so the new row replaces that token's old
     * one. The insert runs only after the clear completes.
     */
    override fun replaceLocalUserForToken(user: UserRoom): Completable =
         userDao.clearUserForToken(user.token).andThen(userDao.insertUser(user))

    override fun getUUID(context: Context): String {
        val prefs = getUserPrefs(context)
        // On the first call no UUID is stored, so one is generated and saved. Later calls return
        // that same string until the preferences are cleared.
        return prefs.getString("user_uuid", null) ?: run {
            val uuid = UUID.randomUUID().toString()
            prefs.edit().putString("user_uuid", uuid).apply()
            uuid
        }
    }

    private fun getUserPrefs(context: Context): SharedPreferences = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
}
