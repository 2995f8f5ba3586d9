/*
 * Publishes the outcome of a file pick. Callers report either a failure message or a chosen Uri,
 * and each value is wrapped in an Event and exposed through a read-only LiveData.
 */
package com.velvetro.metaexpensify.viewmodel

import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvetro.metaexpensify.util.Event

class FilePickerVM : ViewModel() {
    private val logTag = javaClass.simpleName

    private val _filePickerFailure = MutableLiveData<Event<String>>()
    val filePickerFailure: LiveData<Event<String>>
        get() = _filePickerFailure

    private val _filePickerSuccess = MutableLiveData<Event<Uri>>()
    val filePickerSuccess: LiveData<Event<Uri>>
        get() = _filePickerSuccess

    /**
     * This assigns through setValue, so call it only from the main thread.
     */
    fun filePickerFailure(msg: String) {
        _filePickerFailure.value = Event(msg)
    }

    fun filePickerSuccess(uri: Uri) {
        _filePickerSuccess.value = Event(uri)
    }
}
