/*
 * Hides the soft keyboard for the activity's focused view and then clears focus. A null activity
 * is ignored.
 */
package com.velvetro.metaexpensify.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object InputHelper {

    fun hideKeyboard(activity: Activity?) {
        activity?.let { notNullActivity ->
            val view = notNullActivity.currentFocus

            view?.let {
                val imm = notNullActivity.getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager?

                imm?.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }

            // Clearing focus runs even when no view had focus or the input service was
            // unavailable.
            notNullActivity.currentFocus?.clearFocus()
        }
    }
}
