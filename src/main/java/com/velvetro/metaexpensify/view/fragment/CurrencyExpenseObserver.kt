/*
 * Passes each emission of the expense as it was before editing to the fragment, along with the
 * captured currency list, to select that expense's currency.
 */
package com.velvetro.metaexpensify.view.fragment

import android.os.Bundle
import androidx.lifecycle.Observer
import com.velvetro.metaexpensify.data.model.ui.CurrencyItemUiModel
import com.velvetro.metaexpensify.data.model.ui.ExpenseAddEditUiModel

internal class CurrencyExpenseObserver
constructor(
    private val owner: ExpenseAddEditFragment,
    private val savedInstanceState: Bundle?,
    private val list: List<CurrencyItemUiModel>,
) : Observer<ExpenseAddEditUiModel?> {
    override fun onChanged(expenseBeforeChanges: ExpenseAddEditUiModel?) {
        // Does nothing when the fragment was recreated from saved state, even if the expense
        // changes.
        if (savedInstanceState == null) {
            owner.setupCurrencyIndexByExpenseData(list, expenseBeforeChanges)
        }
    }
}
