package com.velvetro.metaexpensify.viewmodel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class ReportByIdRequest(
        val vm: ExpenseAddEditVM,
        val reportId: Long?,
) : () -> Unit {

    override fun invoke() {
        // reportId may be null and is passed unchanged to getReportWithId. The lookup runs on io,
        // with callbacks on the main thread.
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
