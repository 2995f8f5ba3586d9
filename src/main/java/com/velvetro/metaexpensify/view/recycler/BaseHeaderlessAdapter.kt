/*
 * Base RecyclerView adapter that keeps its own copy of the items, inflates a layout the subclass
 * picks for each view type, and hands all binding to the executeBindings function passed in.
 * Subclasses decide view types and layouts. The list is swapped as a whole by replaceItems, which
 * refreshes the entire data set. When a holder is recycled, its stored observer is removed.
 */
package com.velvetro.metaexpensify.view.recycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.velvetro.metaexpensify.util.LogUtils

abstract class BaseHeaderlessAdapter(
        items: List<Any>,
        protected var shouldAppendBottomLoading: Boolean,
        val executeBindings: (DefaultItemVH, Any) -> Unit
) : RecyclerView.Adapter<DefaultItemVH>() {

    private val logTag = javaClass.simpleName

    /**
     * Copied into a new ArrayList, so later changes to the caller's list are not seen by the
     * adapter.
     */
    var items: ArrayList<Any> = ArrayList(items)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultItemVH {
        val view = LayoutInflater.from(parent.context).inflate(getLayoutIdForType(viewType), parent, false)
        return DefaultItemVH(view)
    }

    @LayoutRes
    abstract fun getLayoutIdForType(viewType: Int): Int

    /**
     * A trailing loading row counts as one position even though items has no entry for it.
     */
    override fun getItemCount(): Int = items.size + if (shouldAppendBottomLoading) 1 else 0

    override fun onBindViewHolder(holder: DefaultItemVH, position: Int) {
        executeBindings(holder, items[position])
    }

    override fun onViewRecycled(holder: DefaultItemVH) {
        // Drops the observer registered by the last bind, so a recycled holder stops reacting to
        // updates for its former item.
        holder.removeHeldObserver()
    }

    /**
     * Replace existing items list with new items. Check if new items are different from old ones during each replace.
     */
    fun replaceItems(newItems: List<Any>, shouldAppendBottomLoading: Boolean) {
        LogUtils.logInfo(logTag, "Replacing items with $newItems, size: ${newItems.size}, loading: $shouldAppendBottomLoading")

        // Lists are compared element by element, so an equal list with the same loading flag skips
        // the full refresh.
        if (items != newItems || this.shouldAppendBottomLoading != shouldAppendBottomLoading) {
            items = ArrayList(newItems)
            this.shouldAppendBottomLoading = shouldAppendBottomLoading

            notifyDataSetChanged()
        } else {
            LogUtils.logInfo(logTag, "No need for replacement, lists are equal.")
        }
    }
}
