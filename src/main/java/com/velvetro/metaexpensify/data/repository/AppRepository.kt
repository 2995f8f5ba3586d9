/*
 * Reads and clears a stored flag marking the app's first startup.
 */
package com.velvetro.metaexpensify.data.repository

interface AppRepository {
    fun isFirstAppStartup(): Boolean
    fun setFirstAppStartupToFalse()
}
