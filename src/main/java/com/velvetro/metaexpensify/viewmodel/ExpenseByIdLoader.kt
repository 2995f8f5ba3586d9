/*
 * Loads the expense with the given id when invoked. The query runs on the IO scheduler, and its
 * item, error and completion reach vm on the main thread through three callback objects.
 */
package com.velvetro.metaexpensify.viewmodel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class ExpenseByIdLoader(val vm: ExpenseAddEditVM, val id: Long) : () -> Unit {
    override fun invoke() {
        vm.compositeDisposable.add(vm.expensesRepository.getExpenseForId(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ExpenseByIdNextConsumer(this),
                        ExpenseByIdErrorConsumer(this),
                        ExpenseByIdCompleteAction(this)
                )
        )
    }
}
