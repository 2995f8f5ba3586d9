/*
 * Expense list that takes the three-column header and optional loading row from BaseAdapter and
 * maps each view type to its layout.
 */
package com.velvetro.metaexpensify.view.recycler

import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.other.ThreeColumnHeader
import com.velvetro.metaexpensify.data.model.ui.ExpenseItemUiModel

class ExpenseAdapter(
        items: List<ExpenseItemUiModel>,
        header: ThreeColumnHeader,
        shouldAppendBottomLoading: Boolean,
        executeBindings: (DefaultItemVH, Any) -> Unit
) : BaseAdapter(items, header, shouldAppendBottomLoading, executeBindings) {

    /**
     * Any type other than header or loading falls through to the expense row layout.
     */
    override fun getLayoutIdForType(viewType: Int): Int = when (viewType) {
        headerType -> R.layout.item_three_column_header
        loadingType -> R.layout.item_loading
        else -> R.layout.item_expense // itemType
    }
}
