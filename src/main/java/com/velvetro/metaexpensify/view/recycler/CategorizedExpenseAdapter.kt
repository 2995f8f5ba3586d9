/*
 * Shows a list where category header models and expense rows are mixed, choosing each row's layout
 * from the runtime type of its item; no loading row is ever appended.
 */
package com.velvetro.metaexpensify.view.recycler

import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.ui.CategoryExpenseItemUiModel
import com.velvetro.metaexpensify.data.model.ui.ForCategorization

class CategorizedExpenseAdapter(
        categorizedItems: List<ForCategorization>,
        executeBindings: (DefaultItemVH, Any) -> Unit
) : BaseHeaderlessAdapter(categorizedItems, false, executeBindings) {

    private val categoryType = 20
    private val expenseType = 21

    /**
     * Any item that is not a CategoryExpenseItemUiModel is treated as an expense row.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is CategoryExpenseItemUiModel -> categoryType
        else -> expenseType
    }

    override fun getLayoutIdForType(viewType: Int): Int = when (viewType) {
        categoryType -> R.layout.item_category_header
        else -> R.layout.item_expense
    }
}
