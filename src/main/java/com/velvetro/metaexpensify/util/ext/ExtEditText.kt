/*
 * Sets the field's error to the given string resources, one per line; an empty list clears it.
 */
package com.velvetro.metaexpensify.util.ext

import android.widget.EditText

fun EditText.showErrors(errorIds: List<Int>) {
    if (errorIds.isEmpty()) {
        error = null
        return
    }

    val errorText = errorIds.joinToString(separator = "\n") { id ->
        context.getString(id)
    }
    error = errorText
}
