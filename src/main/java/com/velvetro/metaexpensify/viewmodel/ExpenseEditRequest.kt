/*
 * Edits the expense with the given id from the UI model when invoked. Repository work runs on io,
 * and callbacks reach the view model on the main thread.
 */
package com.velvetro.metaexpensify.viewmodel

import android.content.Context
import com.velvetro.metaexpensify.data.model.ui.ExpenseAddEditUiModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class ExpenseEditRequest(
        val vm: ExpenseAddEditVM,
        val context: Context,
        val expenseId: Long,
        val model: ExpenseAddEditUiModel,
) : () -> Unit {

    override fun invoke() {
        // _deleteAttachment is read when invoke runs, not when the request is built. The
        // subscription joins the composite so it can be disposed with the others.
        vm.compositeDisposable.add(
                vm.expensesRepository.editExpenseForId(context, expenseId, model, vm._deleteAttachment)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                ExpenseEditResultConsumer(this),
                                ExpenseEditErrorConsumer(this),
                                ExpenseEditCompleteAction(this)
                        )
        )
    }
}
