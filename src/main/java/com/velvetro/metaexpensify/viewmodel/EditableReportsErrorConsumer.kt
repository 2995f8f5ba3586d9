package com.velvetro.metaexpensify.viewmodel

import io.reactivex.functions.Consumer

internal class EditableReportsErrorConsumer(
        private val request: EditableReportsRequest,
) : Consumer<Throwable> {

    /**
     * Forwards a failed editable-reports load to the view model's handler.
     */
    override fun accept(throwable: Throwable) {
        request.vm.handleEditableReportsOnError(throwable)
    }
}
