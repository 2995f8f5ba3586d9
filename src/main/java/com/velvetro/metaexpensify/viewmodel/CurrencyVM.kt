/*
 * Fetches currencies from CurrencyRepository and turns each Local or Remote emission into
 * CurrencyItemUiModel items on liveCurrencyList. A Remote list is also passed back to the
 * repository for storage. Because currencyRepository is a lateinit injected field, both repository
 * calls run inside wrapLateinitInTryCatch, which reports a missing injection through
 * reinjectionNeeded. Every subscription is added to one CompositeDisposable, which is cleared in
 * onCleared.
 */
package com.velvetro.metaexpensify.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvetro.metaexpensify.data.model.result.CurrencyListResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseCurrencyItem
import com.velvetro.metaexpensify.data.model.ui.CurrencyItemUiModel
import com.velvetro.metaexpensify.data.repository.CurrencyRepository
import com.velvetro.metaexpensify.util.Converter
import com.velvetro.metaexpensify.util.Event
import com.velvetro.metaexpensify.util.LogUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class CurrencyVM : ViewModel() {

    private val logTag = this::class.java.simpleName

    @Inject
    lateinit var currencyRepository: CurrencyRepository
    private val compositeDisposable = CompositeDisposable()

    private val _reinjectionNeeded = MutableLiveData<Event<Unit>>()
    val reinjectionNeeded: LiveData<Event<Unit>>
        get() = _reinjectionNeeded

    private val _liveCurrencyList = MutableLiveData<List<CurrencyItemUiModel>>()
    val liveCurrencyList: LiveData<List<CurrencyItemUiModel>>
        get() = _liveCurrencyList

    override fun onCleared() {
        // Disposing here stops both the fetch and any storage call still running, so no handler
        // touches LiveData after clearing.
        compositeDisposable.clear()
        LogUtils.logInfo(logTag, "CurrencyVM cleared.")
        super.onCleared()
    }

    fun fetchCurrencyList() {
        LogUtils.logInfo(logTag, "Currency list fetch requested.")
        wrapLateinitInTryCatch {
            // Work runs on the io scheduler, but handlers run on the main thread, where setting
            // LiveData.value is permitted.
            compositeDisposable.add(
                currencyRepository.getCurrencyList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { result -> handleCurrencyListOnNext(result) },
                        { e -> handleCurrencyListOnError(e) },
                        { handleCurrencyListOnComplete() }
                    )
            )
        }
    }

    private fun handleCurrencyListOnNext(t: CurrencyListResult) {
        LogUtils.logInfo(logTag, "Currency onNext $t")
        when (t) {
            is CurrencyListResult.Local -> {
                // Stored currencies map to UI items without filtering, so the list length is kept.
                val list = t.result.map { room ->
                    Converter.convertCurrencyRoomItemToCurrencyUiItem(room)
                }
                _liveCurrencyList.value = list
            }
            is CurrencyListResult.Remote -> {
                val remoteData = t.result.data

                // When the remote body carries no data, the current UI list and local storage stay
                // as they are.
                if (remoteData != null) {
                    // Null conversions are filtered out for display only: if 5 items arrive and 2
                    // convert to null, observers see 3, but updateLocalData still receives all 5
                    // raw items.
                    val sanitizedList = remoteData.mapNotNull { responseItem ->
                        Converter.convertCurrencyResponseItemToCurrencyUiItem(responseItem)
                    }
                    _liveCurrencyList.value = sanitizedList
                    updateLocalData(remoteData)
                }
            }
            else -> {
                LogUtils.logWarning(logTag, "Unsupported class")
            }
        }
    }

    private fun updateLocalData(remote: List<ResponseCurrencyItem>) {
        wrapLateinitInTryCatch {
            compositeDisposable.add(
                currencyRepository.insertCurrencyList(remote)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
            )
        }
    }

    private fun handleCurrencyListOnError(e: Throwable) {
        LogUtils.logError(logTag, "Currency onError $e")
    }

    private fun handleCurrencyListOnComplete() {
        LogUtils.logInfo(logTag, "Currency onComplete")
    }

    /**
     * Catches only the exception raised when currencyRepository is read before injection, while
     * the Rx chain is being set up. The call is then skipped and a reinjectionNeeded event is
     * sent; other exceptions are not caught.
     */
    private fun wrapLateinitInTryCatch(operation: () -> Unit) {
        try {
            operation()
        } catch (e: UninitializedPropertyAccessException) {
            _reinjectionNeeded.value = Event(Unit)
        }
    }


}
