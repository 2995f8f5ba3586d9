/*
 * Each invocation builds a separate empty integer list, so callers never share one.
 */
package com.velvetro.metaexpensify.viewmodel

internal object CategoryErrorIds : () -> ArrayList<Int> {

    override fun invoke(): ArrayList<Int> = ArrayList()
}
