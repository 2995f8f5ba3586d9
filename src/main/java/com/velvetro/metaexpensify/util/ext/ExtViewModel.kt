/*
 * Creates a MediatorLiveData from any ViewModel, optionally seeded with a starting value.
 */
package com.velvetro.metaexpensify.util.ext

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

/** Simplify the mediated livedata creation. */
fun <T> ViewModel.createMediator(defaultValue: T? = null): MediatorLiveData<T> {
    val mediator = MediatorLiveData<T>()
    // A null default leaves the mediator unset, so observers receive nothing until a value is
    // posted.
    if (defaultValue != null) mediator.value = defaultValue
    return mediator
}
