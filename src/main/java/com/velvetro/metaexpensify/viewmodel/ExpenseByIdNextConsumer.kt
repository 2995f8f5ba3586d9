/*
 * Hands each ExpenseByIdResult emitted by the expense-by-id stream to the loader's view model.
 */
package com.velvetro.metaexpensify.viewmodel

import com.velvetro.metaexpensify.data.model.result.ExpenseByIdResult

import io.reactivex.functions.Consumer

internal class ExpenseByIdNextConsumer(private val loader: ExpenseByIdLoader) : Consumer<ExpenseByIdResult> {
    override fun accept(result: ExpenseByIdResult) {
        loader.vm.handleExpenseByIdOnNext(result)
    }
}
