package com.velvetro.metaexpensify.viewmodel

import io.reactivex.functions.Consumer

/**
 * Gets the terminal error. No completion callback follows it.
 */
internal class EditableReportsErrorConsumer(private val loader: EditableReportsLoader) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        loader.vm.handlePendingReportsOnError(e)
    }
}
