package com.velvetro.metaexpensify.viewmodel

import com.velvetro.metaexpensify.data.model.result.ReportEditableListResult
import io.reactivex.functions.Consumer

internal class EditableReportsResultConsumer(
        private val loader: EditableReportsLoader,
) : Consumer<ReportEditableListResult> {

    /**
     * Uses only the loader's view model; each emitted list result is forwarded unchanged.
     */
    override fun accept(reportEditableListResult: ReportEditableListResult) {
        loader.vm.handleEditableReportsOnNext(reportEditableListResult)
    }
}
