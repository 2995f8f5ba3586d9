/*
 * Produces a fresh empty integer list each time it is invoked.
 */
package com.velvetro.metaexpensify.viewmodel

internal object FileErrorIds : () -> ArrayList<Int> {

    override fun invoke(): ArrayList<Int> = ArrayList()
}
