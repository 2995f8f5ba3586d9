/*
 * Relays the result of a crop step: cropFailure and cropSuccess each wrap their argument in a new
 * Event and assign it to the matching LiveData, so they must be called on the main thread.
 */
package com.velvetro.metaexpensify.viewmodel

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvetro.metaexpensify.util.Event

class CropVM : ViewModel() {

    private val logTag = this::class.java.simpleName

    private val _cropFailure = MutableLiveData<Event<String>>()
    private val _cropSuccess = MutableLiveData<Event<Uri>>()

    val cropFailure: LiveData<Event<String>>
        get() = _cropFailure
    val cropSuccess: LiveData<Event<Uri>>
        get() = _cropSuccess

    fun cropFailure(msg: String) {
        _cropFailure.value = Event(msg)
    }

    fun cropSuccess(uri: Uri) {
        _cropSuccess.value = Event(uri)
    }

}
