package com.velvetro.metaexpensify.viewmodel

import io.reactivex.functions.Consumer

internal class EditableReportsErrorConsumer(
        private val loader: EditableReportsLoader,
) : Consumer<Throwable> {

    /**
     * Forwards a failed editable-reports load to the view model's handler. It gets the terminal
     * error; no completion callback follows it.
     */
    override fun accept(throwable: Throwable) {
        loader.vm.handleEditableReportsOnError(throwable)
    }
}
