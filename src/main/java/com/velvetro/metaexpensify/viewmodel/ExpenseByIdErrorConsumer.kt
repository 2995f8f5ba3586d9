/*
 * Passes any error from the expense-by-id stream to the loader's view model.
 */
package com.velvetro.metaexpensify.viewmodel

import io.reactivex.functions.Consumer

internal class ExpenseByIdErrorConsumer(private val loader: ExpenseByIdLoader) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        loader.vm.handleExpenseByIdOnError(e)
    }
}
