/*
 * Relays completion of an expense delete to the view model's completion handler.
 */
package com.velvetro.metaexpensify.viewmodel

import io.reactivex.functions.Action

internal class ExpenseDeletionCompleteAction(
        private val request: ExpenseDeletionRequest,
) : Action {

    override fun run() {
        request.vm.handleExpenseDeleteOnComplete()
    }
}
