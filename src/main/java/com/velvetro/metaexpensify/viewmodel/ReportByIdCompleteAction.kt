/*
 * Tells the view model the report lookup finished, through its completion handler.
 */
package com.velvetro.metaexpensify.viewmodel

import io.reactivex.functions.Action

internal class ReportByIdCompleteAction(
        private val request: ReportByIdRequest,
) : Action {

    override fun run() {
        request.vm.handleReportByIdOnComplete()
    }
}
