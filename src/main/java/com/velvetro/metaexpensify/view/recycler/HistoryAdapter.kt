/*
 * Plain list of report history entries with no header or loading row; every position uses the same
 * item layout, so the default view type is kept.
 */
package com.velvetro.metaexpensify.view.recycler

import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.ui.ReportHistoryItemUiModel

class HistoryAdapter(
        items: List<ReportHistoryItemUiModel>,
        executeBindings: (DefaultItemVH, Any) -> Unit
) : BaseHeaderlessAdapter(items, false, executeBindings) {

    override fun getLayoutIdForType(viewType: Int) = R.layout.item_history
}
