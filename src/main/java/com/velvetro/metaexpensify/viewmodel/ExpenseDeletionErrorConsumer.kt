/*
 * Forwards a failed expense delete to the view model; no completion callback follows this error.
 */
package com.velvetro.metaexpensify.viewmodel

import io.reactivex.functions.Consumer

internal class ExpenseDeletionErrorConsumer(
        private val request: ExpenseDeletionRequest,
) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        request.vm.handleExpenseDeleteOnError(throwable)
    }
}
