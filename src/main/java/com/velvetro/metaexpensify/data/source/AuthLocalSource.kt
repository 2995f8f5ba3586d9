/*
 * Contract for storing, reading and clearing the last auth token, and for tracking the first
 * login.
 */
package com.velvetro.metaexpensify.data.source

/**
 * Data source for authorization.
 *
 */
interface AuthLocalSource {

    fun getLastSavedAuthToken(): String?

    fun saveAuthToken(token: String)

    fun checkForLastAuthToken(): String?

    fun eraseLastAuthToken()

    fun isFirstAuthorization(): Boolean
}
