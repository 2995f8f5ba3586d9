package com.velvetro.metaexpensify.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

internal class LoadingIndicatorObserver(
        private val dependantOperations: List<LiveData<Boolean>>,
        private val mediator: MediatorLiveData<Boolean>
) : Observer<Boolean> {

    // The indicator is shown while any dependant operation is still loading
    override fun onChanged(t: Boolean?) {
        // The changed value itself is ignored: all sources are re-read, and a null value counts as
        // not loading.
        mediator.value = dependantOperations
                .asSequence()
                .firstOrNull { it.value == true } != null
    }
}
