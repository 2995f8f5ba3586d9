package com.velvetro.metaexpensify.util.ext

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.velvetro.metaexpensify.util.Event

/**
 * Observe Event based LiveData and display a Snackbar with its current value.
 *
 * @param lifecycleOwner Lifecycle owner of the view where the Snackbar should be displayed.
 * @param msgIdEvent Models the Snackbar message.
 * @param short Indicates the Snackbar display time. [Snackbar.LENGTH_SHORT] set it to true
 *  and [Snackbar.LENGTH_LONG] to false.
 * */
fun View.setupSnackbar(
    lifecycleOwner: LifecycleOwner,
    msgIdEvent: LiveData<Event<Int>>,
    short: Boolean = true
) {
    // Observation follows lifecycleOwner: messages arrive only while it is at least started, and
    // the observer is removed when it is destroyed, so no unsubscribe is needed.
    msgIdEvent.observe(
        lifecycleOwner, object : Observer<Event<Int>> {
            override fun onChanged(event: Event<Int>) {
                // A Snackbar appears only when getContentIfNotHandled returns content; a null
                // shows nothing.
                event.getContentIfNotHandled()?.let { msgId ->
                    showSnackbar(context.getString(msgId), short)
                }
            }
        }
    )
}

/**
 * Observe Event based LiveData and display a Snackbar with its current value.
 *
 * @param lifecycleOwner Lifecycle owner of the view where the Snackbar should be displayed.
 * @param msgEvent Models the Snackbar message.
 * @param short Indicates the Snackbar display time. [Snackbar.LENGTH_SHORT] set it to true
 *  and [Snackbar.LENGTH_LONG] to false.
 * */
fun View.setupStrSnackbar(
    lifecycleOwner: LifecycleOwner,
    msgEvent: LiveData<Event<String>>,
    short: Boolean = true
) {
    msgEvent.observe(
        lifecycleOwner, object : Observer<Event<String>> {
            override fun onChanged(event: Event<String>) {
                // As above, a null from getContentIfNotHandled shows no Snackbar.
                event.getContentIfNotHandled()?.let { msg ->
                    showSnackbar(msg, short)
                }
            }
        }
    )
}

fun View.showSnackbar(msg: String, isShort: Boolean = true) {
    val time = if (isShort) Snackbar.LENGTH_SHORT else Snackbar.LENGTH_LONG
    Snackbar.make(this, msg, time).show()
}

fun View.changeVisibility(shouldShow: Boolean) {
    // GONE also frees the view's layout space, which INVISIBLE would keep.
    visibility = if (shouldShow) View.VISIBLE else View.GONE
}
