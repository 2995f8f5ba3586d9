/*
 * Returns a fresh empty ArrayList of Int every time it is invoked.
 */
package com.velvetro.metaexpensify.viewmodel

internal object DescriptionErrorIds : () -> ArrayList<Int> {

    override fun invoke(): ArrayList<Int> = ArrayList()
}
