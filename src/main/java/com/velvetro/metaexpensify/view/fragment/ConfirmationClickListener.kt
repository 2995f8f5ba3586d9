/*
 * Wraps a lambda as a dialog click listener that runs it on every click, whichever button or
 * dialog fired.
 */
package com.velvetro.metaexpensify.view.fragment

import android.content.DialogInterface

class ConfirmationClickListener(private val action: () -> Unit): DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface?, p1: Int) {
        action.invoke()
    }
}
