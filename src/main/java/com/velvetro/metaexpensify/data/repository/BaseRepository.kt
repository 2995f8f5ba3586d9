package com.velvetro.metaexpensify.data.repository

import com.velvetro.metaexpensify.util.LogUtils
import com.velvetro.metaexpensify.util.NetworkingConcurrencyHelper

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

abstract class BaseRepository {
    abstract val logTag: String
    abstract val networkingConcurrencyHelper: NetworkingConcurrencyHelper
    abstract val compositeDisposable: CompositeDisposable

    // Returns null when an operation with the same key is already running.
    fun <T> lockOperation(key: Long, operation: () -> Flowable<T>): Flowable<T>? {
        if (networkingConcurrencyHelper.operationInProgress(key)) {
            LogUtils.logWarning(logTag, "Operation $key is already in process.")
            return null
        } else {
            // The caller and the concurrency helper get the same upstream, so the request runs
            // once: the helper's subscription starts it and a later subscriber is replayed what it
            // already emitted.
            val sharedFlowable = operation().replay().autoConnect()
            compositeDisposable.add(networkingConcurrencyHelper.lockOperation(key, sharedFlowable))
            return sharedFlowable
        }
    }
}
