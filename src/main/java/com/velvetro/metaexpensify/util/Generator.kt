/*
 * Holds a fixed private list of four capitalised report status names.
 */
package com.velvetro.metaexpensify.util

object Generator {

    private val reportStatusValues = listOf("Pending", "Approved", "Reimbursed", "Rejected")

}
