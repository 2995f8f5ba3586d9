/*
 * Extends the headerless adapter with a ThreeColumnHeader fixed at position 0 and an optional
 * loading row at the end, and leaves the layout for each view type to subclasses.
 */
package com.velvetro.metaexpensify.view.recycler

import com.velvetro.metaexpensify.data.model.other.ThreeColumnHeader

abstract class BaseAdapter(
        items: List<Any>,
        protected val header: ThreeColumnHeader,
        shouldAppendBottomLoading: Boolean,
        executeBindings: (DefaultItemVH, Any) -> Unit
) : BaseHeaderlessAdapter(items, shouldAppendBottomLoading, executeBindings) {

    private val logTag = javaClass.simpleName

    protected val headerType = 10
    protected val itemType = 11
    protected val loadingType = 12

    /**
     * Adds one row for the header on top of the items and the optional loading row; for example, 3
     * items with loading give 5 rows.
     */
    override fun getItemCount(): Int = super.getItemCount() + 1

    override fun onBindViewHolder(holder: DefaultItemVH, position: Int) {
        // Loading rows are not bound at all, so they show their layout exactly as inflated.
        when (holder.itemViewType) {
            headerType -> executeBindings(holder, header)
            itemType -> executeBindings(holder, items[position - 1]) // subtract one due to header
        }
    }

    /**
     * The last position is the loading row only when loading is appended; otherwise it is an
     * ordinary item.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> headerType
        itemCount - 1 ->
            if (shouldAppendBottomLoading) {
                loadingType
            } else {
                itemType
            }
        else -> itemType
    }
}
