/*
 * Prints messages to standard output, prefixing each caller tag with a level code and an
 * underscore.
 */
package com.velvetro.metaexpensify.util

object LogUtils {
    private const val INFO = "HDI"
    private const val WARNING = "HDW"
    private const val ERROR = "HDE"

    fun logInfo(tag: String, msg: String) {
        logMessage(constructTag(INFO, tag), msg)
    }

    fun logWarning(tag: String, msg: String) {
        logMessage(constructTag(WARNING, tag), msg)
    }

    fun logError(tag: String, msg: String) {
        logMessage(constructTag(ERROR, tag), msg)
    }

    fun logCreation(tag: String) {
        logMessage(constructTag(INFO, tag), "New instance has been created.")
    }

    private fun logMessage(tag: String, msg: String) {
        println("$tag: $msg")
    }

    /**
     * Limits the combined tag to 23 characters. For example, "HDI_ListController" has 18
     * characters and is kept whole.
     */
    private fun constructTag(pre: String, sfx: String) =
        "${pre}_$sfx".substring(0, minOf("${pre}_$sfx".length, 23))
}
