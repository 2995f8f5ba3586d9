package com.velvetro.metaexpensify.view.fragment

import android.os.Bundle
import androidx.lifecycle.Observer
import com.velvetro.metaexpensify.data.model.ui.CategoryItemUiModel
import com.velvetro.metaexpensify.data.model.ui.ExpenseAddEditUiModel
import com.velvetro.metaexpensify.util.LogUtils

internal class CategoryListObserver
constructor(
    private val fragment: ExpenseAddEditFragment,
    private val savedInstanceState: Bundle?,
) : Observer<List<CategoryItemUiModel>> {
    private var expenseObserver: Observer<ExpenseAddEditUiModel?>? = null

    override fun onChanged(list: List<CategoryItemUiModel>) {
        LogUtils.logInfo(fragment.logTag, "CategoryTemp. Observed liveCategoryList")
        // The adapter and the index lookup both use this name-sorted copy, so positions match.
        val sortedList = list.sortedBy { it.name }
        fragment.setupCategoryAdapter(sortedList)
        // A default index is set first; in edit mode it may be replaced below.
        fragment.setupCategoryIndex()
        // ** When editing an existing expense, select the category of the expense
        if (!fragment.isInCreationMode) {
            // Registered again on every list emission, tied to the view lifecycle, in place of the
            // one that holds the previous sortedList.
            expenseObserver?.let { fragment.expenseAddEditVM.liveExpenseBeforeChanges.removeObserver(it) }
            fragment.expenseAddEditVM.liveExpenseBeforeChanges.observe(
                fragment.viewLifecycleOwner,
                object : Observer<ExpenseAddEditUiModel?> {
                    override fun onChanged(expenseBeforeChanges: ExpenseAddEditUiModel?) {
                        LogUtils.logInfo(fragment.logTag, "CategoryTemp. Observed liveExpenseBeforeChanges")
                        // ** Only when the fragment is not restored from a saved state
                        if (savedInstanceState == null) {
                            fragment.setupCategoryIndexByExpenseData(sortedList, expenseBeforeChanges)
                        }
                    }
                }.also { expenseObserver = it },
            )
        }
    }
}
