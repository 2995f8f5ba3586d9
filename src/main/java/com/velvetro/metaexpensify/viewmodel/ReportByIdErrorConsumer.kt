/*
 * Forwards a failed report lookup to the view model; no completion callback follows it.
 */
package com.velvetro.metaexpensify.viewmodel

import io.reactivex.functions.Consumer

internal class ReportByIdErrorConsumer(
        private val request: ReportByIdRequest,
) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        request.vm.handleReportByIdOnError(throwable)
    }
}
