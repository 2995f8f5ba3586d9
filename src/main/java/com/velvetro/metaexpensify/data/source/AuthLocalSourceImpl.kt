/*
 * Keeps the auth token and a first-authorization flag in the private "user_prefs"
 * SharedPreferences file, under the keys "saved_token" and "first_auth".
 */
package com.velvetro.metaexpensify.data.source

import android.content.Context
import android.content.SharedPreferences

import javax.inject.Inject

/**
 * Implementation of [AuthLocalSource] interface.
 *
 */
class AuthLocalSourceImpl @Inject constructor(
    private val context: Context
) : AuthLocalSource {

    override fun getLastSavedAuthToken() : String? {
        return getUserPrefs().getString("saved_token", null)
    }

    override fun saveAuthToken(token: String) {
        // Saving any token clears the first-auth flag. isFirstAuthorization then returns false
        // from that point on, even after eraseLastAuthToken.
        setNotFirstAuth()
        getUserPrefs().edit().putString("saved_token", token).apply()
    }

    override fun eraseLastAuthToken() {
        getUserPrefs().edit().remove("saved_token").apply()
    }

    override fun checkForLastAuthToken() : String? {
        // Reads the same key as getLastSavedAuthToken and gives null when no token is stored.
        return getUserPrefs().getString("saved_token", null)
    }

    override fun isFirstAuthorization() : Boolean {
        // Defaults to true while the flag has never been written.
        return getUserPrefs().getBoolean("first_auth", true)
    }

    /* ############################## Private ############################## */

    private fun setNotFirstAuth() {
        getUserPrefs().edit().putBoolean("first_auth", false).apply()
    }

    private fun getUserPrefs() : SharedPreferences {
        return context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
    }
}
