/*
 * Keeps the first-startup flag in a private SharedPreferences file named by KEY_APP_PREFERENCES.
 * The flag reads as true until setFirstAppStartupToFalse writes false.
 */
package com.velvetro.metaexpensify.data.repository

import android.content.Context
import android.content.SharedPreferences

import javax.inject.Inject

class AppRepositoryImpl @Inject constructor(
    private val context: Context
) : AppRepository {
    override fun isFirstAppStartup(): Boolean {
        // Defaults to true when the key was never written, so a fresh install reports a first
        // startup.
        return getAppPrefs().getBoolean(KEY_FIRST_STARTUP, true)
    }

    override fun setFirstAppStartupToFalse() {
        // apply() writes to disk asynchronously, but later reads in this process already see
        // false.
        getAppPrefs().edit().putBoolean(KEY_FIRST_STARTUP, false).apply()
    }

    private fun getAppPrefs(): SharedPreferences {
        return context.getSharedPreferences(
            KEY_APP_PREFERENCES,
            Context.MODE_PRIVATE
        )
    }

    companion object {
        private const val KEY_APP_PREFERENCES = "app_prefs"
        private const val KEY_FIRST_STARTUP = "first_startup"
    }
}
