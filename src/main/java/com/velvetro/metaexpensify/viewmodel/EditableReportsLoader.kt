/*
 * Subscribes to the editable-reports query when invoked, passing itself to three callback objects
 * that reach the view model through vm.
 */
package com.velvetro.metaexpensify.viewmodel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class EditableReportsLoader(val vm: ExpenseAddEditVM) : () -> Unit {
    override fun invoke() {
        // The query runs on the IO scheduler, and its callbacks arrive on the main thread.
        vm.compositeDisposable.add(vm.reportsRepository.getEditableReports()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        EditableReportsResultConsumer(this),
                        EditableReportsErrorConsumer(this),
                        EditableReportsCompleteAction(this)
                )
        )
    }
}
