/*
 * Each call yields a new empty list of integers, never a shared one.
 */
package com.velvetro.metaexpensify.viewmodel

internal object ReportNameErrorIds : () -> ArrayList<Int> {

    override fun invoke(): ArrayList<Int> = ArrayList()
}
