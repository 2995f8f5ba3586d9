/*
 * Sets the drawable at the text's right and clears the other three; null removes all.
 */
package com.velvetro.metaexpensify.util.ext

import android.graphics.drawable.Drawable
import android.widget.TextView

fun TextView.setRightDrawable(drawable: Drawable?) {
    this.setCompoundDrawablesWithIntrinsicBounds(
        null,
        null,
        drawable,
        null
    )
}
