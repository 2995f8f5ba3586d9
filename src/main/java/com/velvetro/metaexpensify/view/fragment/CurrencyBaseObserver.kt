/*
 * Passes each emitted user's base currency to the fragment, which picks the matching entry in the
 * currency list captured at construction.
 */
package com.velvetro.metaexpensify.view.fragment

import android.os.Bundle
import androidx.lifecycle.Observer
import com.velvetro.metaexpensify.data.model.ui.CurrencyItemUiModel
import com.velvetro.metaexpensify.data.model.ui.UserUiModel

internal class CurrencyBaseObserver
constructor(
    private val owner: ExpenseAddEditFragment,
    private val savedInstanceState: Bundle?,
    private val list: List<CurrencyItemUiModel>,
) : Observer<UserUiModel?> {
    override fun onChanged(user: UserUiModel?) {
        // Skipped whenever the fragment was recreated from saved state.
        if (savedInstanceState == null) {
            // A null user is passed on as a null base currency.
            owner.setupCurrencyIndexForBaseCurrency(list, user?.baseCurrency)
        }
    }
}
