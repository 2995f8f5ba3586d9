/*
 * Passes each delete result straight to the view model; unlike add and edit, no model accompanies
 * it.
 */
package com.velvetro.metaexpensify.viewmodel

import com.velvetro.metaexpensify.data.model.result.ExpenseDeleteResult
import io.reactivex.functions.Consumer

internal class ExpenseDeletionResultConsumer(
        private val request: ExpenseDeletionRequest,
) : Consumer<ExpenseDeleteResult> {

    override fun accept(expenseDeleteResult: ExpenseDeleteResult) {
        request.vm.handleExpenseDeleteOnNext(expenseDeleteResult)
    }
}
