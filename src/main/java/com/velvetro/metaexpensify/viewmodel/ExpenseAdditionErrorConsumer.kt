/*
 * Forwards a failed expense store to the view model; no completion callback runs after this error.
 */
package com.velvetro.metaexpensify.viewmodel

import io.reactivex.functions.Consumer

internal class ExpenseAdditionErrorConsumer(
        private val request: ExpenseAdditionRequest,
) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        request.vm.handleExpenseStoreOnError(throwable)
    }
}
