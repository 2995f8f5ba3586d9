package com.velvetro.metaexpensify.view

import android.net.Uri

/**
 * Callback contract for receiving a crop request for the content at a Uri.
 */
interface CropRequestListener {
    fun cropRequested(uri: Uri)
}
