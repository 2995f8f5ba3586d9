package com.velvetro.metaexpensify.viewmodel

import io.reactivex.functions.Consumer

/**
 * Elements are untyped, so the VM must check their types itself.
 */
internal class EditableReportsNextConsumer(private val loader: EditableReportsLoader) : Consumer<List<*>> {
    override fun accept(result: List<*>) {
        loader.vm.handlePendingReportsOnNext(result)
    }
}
