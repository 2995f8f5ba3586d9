/*
 * Passes each edit result to the view model along with the model that was submitted.
 */
package com.velvetro.metaexpensify.viewmodel

import com.velvetro.metaexpensify.data.model.result.ExpenseEditResult
import io.reactivex.functions.Consumer

internal class ExpenseEditResultConsumer(
        private val request: ExpenseEditRequest,
) : Consumer<ExpenseEditResult> {

    override fun accept(expenseEditResult: ExpenseEditResult) {
        request.vm.handleExpenseEditOnNext(expenseEditResult, request.model)
    }
}
