/*
 * Gives RecyclerView rows click handling by setting a listener on each child view as it attaches
 * and removing it when the view detaches. Only DefaultItemVH holders report clicks, passing their
 * heldItemId.
 */
package com.velvetro.metaexpensify.util.ext

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velvetro.metaexpensify.util.LogUtils
import com.velvetro.metaexpensify.view.recycler.DefaultItemVH
import com.velvetro.metaexpensify.view.recycler.OnItemWithIdClickListener

fun RecyclerView.addOnItemClickListener(onClickListener: OnItemWithIdClickListener) {
    this.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewDetachedFromWindow(view: View) {
            view.setOnClickListener(null)
        }

        override fun onChildViewAttachedToWindow(view: View) {
            val holder = this@addOnItemClickListener.getChildViewHolder(view)
            // Other holder types are logged and left without a click listener.
            val defaultItemVH = holder as? DefaultItemVH
            if (defaultItemVH == null) {
                LogUtils.logWarning("", "Holder cannot be cast to DefaultItemVH")
                return
            }
            view.setOnClickListener {
                // heldItemId is read at click time, so it reflects whatever item the holder is
                // bound to then.
                onClickListener.onItemClicked(defaultItemVH.heldItemId)
            }
        }
    })
}
