/*
 * Deletes the expense with the given id when invoked. The repository call runs on io, and its
 * callbacks reach the view model on the main thread.
 */
package com.velvetro.metaexpensify.viewmodel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class ExpenseDeletionRequest(
        val vm: ExpenseAddEditVM,
        val expenseId: Long,
) : () -> Unit {

    override fun invoke() {
        // Kept in the composite, so disposing it stops the callbacks of a pending delete.
        vm.compositeDisposable.add(
                vm.expensesRepository.deleteExpenseForId(expenseId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                ExpenseDeletionResultConsumer(this),
                                ExpenseDeletionErrorConsumer(this),
                                ExpenseDeletionCompleteAction(this)
                        )
        )
    }
}
