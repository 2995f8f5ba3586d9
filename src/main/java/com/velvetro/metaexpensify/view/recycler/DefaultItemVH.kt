package com.velvetro.metaexpensify.view.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * One holder serves every layout; the adapters' executeBindings callback fills in its views.
 */
class DefaultItemVH(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Carry id of item in ViewHolder.
     */
    var heldItemId: Long? = null

    /**
     * Removes the observer that the last bind registered, so a rebind or recycling drops it.
     */
    var removeHeldObserver: () -> Unit = {}
}
