/*
 * Hands each store result to the view model together with the request's model, so the handler sees
 * what was submitted.
 */
package com.velvetro.metaexpensify.viewmodel

import com.velvetro.metaexpensify.data.model.result.ExpenseStoreResult
import io.reactivex.functions.Consumer

internal class ExpenseAdditionResultConsumer(
        private val request: ExpenseAdditionRequest,
) : Consumer<ExpenseStoreResult> {

    override fun accept(expenseStoreResult: ExpenseStoreResult) {
        request.vm.handleExpenseStoreOnNext(expenseStoreResult, request.model)
    }
}
