/*
 * Relays completion of the expense-by-id stream to the loader's view model.
 */
package com.velvetro.metaexpensify.viewmodel

import io.reactivex.functions.Action

internal class ExpenseByIdCompleteAction(private val loader: ExpenseByIdLoader) : Action {
    override fun run() {
        loader.vm.handleExpenseByIdOnComplete()
    }
}
