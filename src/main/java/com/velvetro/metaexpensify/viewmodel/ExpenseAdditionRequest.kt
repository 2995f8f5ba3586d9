/*
 * Stores an expense when invoked. The repository call runs on the io scheduler. Its result, error
 * and completion reach the view model on the main thread through callback objects that each hold
 * this request.
 */
package com.velvetro.metaexpensify.viewmodel

import android.content.Context
import com.velvetro.metaexpensify.data.model.ui.ExpenseAddEditUiModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class ExpenseAdditionRequest(
        val vm: ExpenseAddEditVM,
        val context: Context,
        val model: ExpenseAddEditUiModel,
) : () -> Unit {

    override fun invoke() {
        // Added to the view model's composite so the subscription can be disposed along with its
        // other subscriptions.
        vm.compositeDisposable.add(
                vm.expensesRepository.storeExpense(context, model)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                ExpenseAdditionResultConsumer(this),
                                ExpenseAdditionErrorConsumer(this),
                                ExpenseAdditionCompleteAction(this)
                        )
        )
    }
}
