/*
 * Relays completion of an expense edit to the view model's completion handler.
 */
package com.velvetro.metaexpensify.viewmodel

import io.reactivex.functions.Action

internal class ExpenseEditCompleteAction(
        private val request: ExpenseEditRequest,
) : Action {

    override fun run() {
        request.vm.handleExpenseEditOnComplete()
    }
}
