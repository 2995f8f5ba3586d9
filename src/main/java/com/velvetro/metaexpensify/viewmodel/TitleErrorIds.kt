/*
 * Returns a newly built, empty integer ArrayList on every invocation.
 */
package com.velvetro.metaexpensify.viewmodel

internal object TitleErrorIds : () -> ArrayList<Int> {

    override fun invoke(): ArrayList<Int> = ArrayList()
}
