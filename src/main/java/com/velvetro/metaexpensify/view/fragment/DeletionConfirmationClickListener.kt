package com.velvetro.metaexpensify.view.fragment

import android.content.DialogInterface

/**
 * Wraps a lambda as a dialog click listener that runs it on every click, ignoring both arguments.
 */
class DeletionConfirmationClickListener(private val action: () -> Unit): DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface?, p1: Int) {
        action.invoke()
    }
}
