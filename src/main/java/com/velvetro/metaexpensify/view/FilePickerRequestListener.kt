package com.velvetro.metaexpensify.view

/**
 * Callback contract with one no-argument method for receiving a file picker request.
 */
interface FilePickerRequestListener {
    fun filePickerRequested()
}
