package com.velvetro.metaexpensify.viewmodel

import com.velvetro.metaexpensify.data.model.result.ReportEditableListResult
import io.reactivex.functions.Consumer

internal class EditableReportsResultConsumer(
        private val request: EditableReportsRequest,
) : Consumer<ReportEditableListResult> {

    /**
     * Uses only the request's view model; each emitted list result is forwarded unchanged.
     */
    override fun accept(reportEditableListResult: ReportEditableListResult) {
        request.vm.handleEditableReportsOnNext(reportEditableListResult)
    }
}
