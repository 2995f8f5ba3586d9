/*
 * Tracks which keyed operations are running. lockOperation records the key and subscribes the
 * Flowable on the io scheduler, with callbacks on the Android main thread. The key is removed on
 * error or completion. A single instance is shared through @Singleton injection.
 */
package com.velvetro.metaexpensify.util

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NetworkingConcurrencyHelper @Inject constructor() {
    private val logTag = javaClass.simpleName
    private val operationKeys = LinkedList<Long>()

    init {
        LogUtils.logInfo(logTag, "Init")
    }

    fun operationInProgress(key: Long): Boolean {
        return key in operationKeys
    }

    fun <T> lockOperation(key: Long, operation: Flowable<T>): Disposable {
        LogUtils.logInfo(logTag, "Operation $key locked.")
        // The key is added before subscribing, so an immediate check already sees it. Duplicate
        // keys are kept, and each terminal event removes one.
        operationKeys.add(key)
        return operation
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    LogUtils.logInfo(logTag, "Operation $key onNext.")
                },
                {
                    LogUtils.logError(logTag, "Operation $key onError. Releasing lock.")
                    operationKeys.remove(key)
                },
                {
                    LogUtils.logInfo(logTag, "Operation $key onComplete. Releasing lock.")
                    operationKeys.remove(key)
                }
            )
    }
}
