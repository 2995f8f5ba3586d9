/*
 * Report list built on BaseAdapter, using a wide three-column header layout and the report item
 * layout for ordinary rows.
 */
package com.velvetro.metaexpensify.view.recycler

import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.other.ThreeColumnHeader
import com.velvetro.metaexpensify.data.model.ui.ReportItemUiModel

class ReportAdapter(
        items: List<ReportItemUiModel>,
        header: ThreeColumnHeader,
        shouldAppendBottomLoading: Boolean,
        executeBindings: (DefaultItemVH, Any) -> Unit
) : BaseAdapter(items, header, shouldAppendBottomLoading, executeBindings) {

    /**
     * Shares the loading layout with ExpenseAdapter; only the header and item layouts differ.
     */
    override fun getLayoutIdForType(viewType: Int) = when (viewType) {
        headerType -> R.layout.item_three_column_header_wide
        loadingType -> R.layout.item_loading
        else -> R.layout.item_report
    }
}
