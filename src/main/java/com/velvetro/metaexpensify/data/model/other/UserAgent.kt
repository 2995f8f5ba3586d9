/*
 * Wraps one user-agent string in a value type with data-class equality.
 */
package com.velvetro.metaexpensify.data.model.other

data class UserAgent(val userAgent: String)
