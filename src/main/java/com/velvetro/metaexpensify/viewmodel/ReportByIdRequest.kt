/*
 * Looks up the report with the given id when invoked. It routes the result, error and completion
 * to the view model through callbacks that hold this request.
 */
package com.velvetro.metaexpensify.viewmodel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class ReportByIdRequest(
        val vm: ExpenseAddEditVM,
        val reportId: Long,
) : () -> Unit {

    /**
     * The subscription joins the view model's composite so it can be disposed with the rest.
     */
    override fun invoke() {
        // The lookup runs on io, with callbacks on the main thread.
        vm.compositeDisposable.add(
                vm.reportsRepository.getReportWithId(reportId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                ReportByIdResultConsumer(this),
                                ReportByIdErrorConsumer(this),
                                ReportByIdCompleteAction(this)
                        )
        )
    }
}
