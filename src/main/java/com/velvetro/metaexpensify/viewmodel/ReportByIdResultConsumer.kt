/*
 * Hands each report lookup result unchanged to the view model held by the request.
 */
package com.velvetro.metaexpensify.viewmodel

import com.velvetro.metaexpensify.data.model.result.ReportByIdResult
import io.reactivex.functions.Consumer

internal class ReportByIdResultConsumer(
        private val request: ReportByIdRequest,
) : Consumer<ReportByIdResult> {

    override fun accept(reportByIdResult: ReportByIdResult) {
        request.vm.handleReportByIdOnNext(reportByIdResult)
    }
}
