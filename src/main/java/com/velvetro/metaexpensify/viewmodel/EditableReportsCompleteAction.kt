/*
 * Relays completion of the editable-reports stream to the loader's view model.
 */
package com.velvetro.metaexpensify.viewmodel

import io.reactivex.functions.Action

internal class EditableReportsCompleteAction(private val loader: EditableReportsLoader) : Action {
    override fun run() {
        loader.vm.handlePendingReportsOnComplete()
    }
}
