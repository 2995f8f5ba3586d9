/*
 * Each new currency list is handed to the fragment's adapter and index, and then one follow-up
 * observer built from that list is registered. It observes the stored expense when editing, or the
 * current user in creation mode. The observers from the previous emission are removed first, so
 * repeated lists never stack observers.
 */
package com.velvetro.metaexpensify.view.fragment

import android.os.Bundle

import androidx.lifecycle.Observer

import com.velvetro.metaexpensify.data.model.ui.CurrencyItemUiModel

class CurrencyListObserver(
    private val fragment: ExpenseAddEditFragment,
    private val savedInstanceState: Bundle?
): Observer<List<CurrencyItemUiModel>> {
    /**
     * Kept only so the next emission can unregister it.
     */
    private var expenseObserver: CurrencyExpenseObserver? = null
    private var userObserver: CurrencyBaseObserver? = null

    override fun onChanged(list: List<CurrencyItemUiModel>) {
        // The observer registered for the previous list is replaced.
        expenseObserver?.let { fragment.expenseAddEditVM.liveExpenseBeforeChanges.removeObserver(it) }
        userObserver?.let { fragment.userVM.liveUser.removeObserver(it) }
        list.let {
            fragment.setupCurrencyAdapter(sortedList = list)
            fragment.setupCurrencyIndex(it)

            // The branch is chosen on each emission, so it follows the fragment's current mode.
            if (!fragment.isInCreationMode)

        fragment.expenseAddEditVM.liveExpenseBeforeChanges.observe(
                fragment.viewLifecycleOwner,
                CurrencyExpenseObserver(fragment, savedInstanceState, it).also { o -> expenseObserver = o }
            )

            else fragment.userVM.liveUser.observe(
                fragment.viewLifecycleOwner,
                CurrencyBaseObserver(fragment, savedInstanceState, it).also { o -> userObserver = o }
            )

        }
    }
}
