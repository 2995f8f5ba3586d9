/*
 * Keeps camera flow results for observers: failures and success Uris are each wrapped in a new
 * Event on their own LiveData, while the latest file Uri is plain state.
 */
package com.velvetro.metaexpensify.viewmodel

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvetro.metaexpensify.util.Event

class CameraVM : ViewModel() {

    private val logTag = this::class.java.simpleName

    private val _cameraFlowFailure = MutableLiveData<Event<String>>()
    private val _cameraFlowSuccess = MutableLiveData<Event<Uri>>()
    val cameraFlowFailure: LiveData<Event<String>>
        get() = _cameraFlowFailure
    val cameraFlowSuccess: LiveData<Event<Uri>>
        get() = _cameraFlowSuccess

    /**
     * This is a plain field rather than LiveData, so newLastFileUri notifies no one; it is null
     * until first set.
     */
    private var _lastFileUri: Uri? = null
    val lastFileUri: Uri?
        get() = _lastFileUri

    fun cameraFlowFailure(msg: String) {
        _cameraFlowFailure.value = Event(msg)
    }

    fun cameraFlowSuccess(uri: Uri) {
        _cameraFlowSuccess.value = Event(uri)
    }

    fun newLastFileUri(uri: Uri) {
        _lastFileUri = uri
    }


}
