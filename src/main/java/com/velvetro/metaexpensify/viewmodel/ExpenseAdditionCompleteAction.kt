/*
 * Relays the end of an expense-store subscription to the view model's completion handler.
 */
package com.velvetro.metaexpensify.viewmodel

import io.reactivex.functions.Action

internal class ExpenseAdditionCompleteAction(
        private val request: ExpenseAdditionRequest,
) : Action {

    override fun run() {
        request.vm.handleExpenseStoreOnComplete()
    }
}
