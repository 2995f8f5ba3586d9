/*
 * Forwards a failed expense edit to the view model; completion is not signalled afterwards.
 */
package com.velvetro.metaexpensify.viewmodel

import io.reactivex.functions.Consumer

internal class ExpenseEditErrorConsumer(
        private val request: ExpenseEditRequest,
) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        request.vm.handleExpenseEditOnError(throwable)
    }
}
