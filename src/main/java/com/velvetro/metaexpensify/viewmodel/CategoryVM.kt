/*
 * Loads the category list through CategoryRepository, whose results come as Local or Remote
 * variants, converts each emission to CategoryItemUiModel and publishes it on liveCategoryList.
 * Remote data is also written back through the repository. The repository is field-injected, so
 * the fetch and the write-back are guarded: if injection has not happened yet, a reinjectionNeeded
 * event is sent instead of crashing. All subscriptions live in one CompositeDisposable, which
 * onCleared clears.
 */
package com.velvetro.metaexpensify.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvetro.metaexpensify.data.model.result.CategoryListResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseCategoryItem
import com.velvetro.metaexpensify.data.model.ui.CategoryItemUiModel
import com.velvetro.metaexpensify.data.repository.CategoryRepository
import com.velvetro.metaexpensify.util.Converter
import com.velvetro.metaexpensify.util.Event
import com.velvetro.metaexpensify.util.LogUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class CategoryVM : ViewModel() {

    private val logTag = this::class.java.simpleName

    @Inject
    lateinit var categoryRepository: CategoryRepository
    private val compositeDisposable = CompositeDisposable()

    private val _reinjectionNeeded = MutableLiveData<Event<Unit>>()
    val reinjectionNeeded: LiveData<Event<Unit>>
        get() = _reinjectionNeeded

    private val _liveCategoryList = MutableLiveData<List<CategoryItemUiModel>>()
    val liveCategoryList: LiveData<List<CategoryItemUiModel>>
        get() = _liveCategoryList

    override fun onCleared() {
        // Clearing disposes the running fetch and any pending insert, so no callback sets LiveData
        // after the ViewModel is gone.
        compositeDisposable.clear()
        LogUtils.logInfo(logTag, "CategoryVM cleared.")
        super.onCleared()
    }

    fun fetchCategoryList() {
        LogUtils.logInfo(logTag, "Category list fetch requested.")
        wrapLateinitInTryCatch {
            // Results are observed on the main thread because the handlers assign LiveData.value
            // directly, which is only allowed there.
            compositeDisposable.add(
                categoryRepository.getCategoryList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { result -> handleCategoryListOnNext(result) },
                        { e -> handleCategoryListOnError(e) },
                        { handleCategoryListOnComplete() }
                    )
            )
        }
    }

    private fun handleCategoryListOnNext(t: CategoryListResult) {
        LogUtils.logInfo(logTag, "Category onNext $t")
        when (t) {
            is CategoryListResult.Local -> {
                // Local items convert one to one, so the published list has as many entries as the
                // stored one.
                val list = t.result.map { room ->
                    Converter.convertCategoryRoomItemToCategoryUiItem(room)
                }
                _liveCategoryList.value = list
            }
            is CategoryListResult.Remote -> {
                val remoteData = t.result.data

                // A Remote result with null data changes neither the UI list nor local storage.
                if (remoteData != null) {
                    // Items the converter turns into null are dropped from the UI list only: with
                    // 3 remote items of which 1 converts to null, observers get 2, while all 3 go
                    // to updateLocalData.
                    val sanitizedList = remoteData.mapNotNull { responseItem ->
                        Converter.convertCategoryResponseItemToCategoryUiItem(responseItem)
                    }
                    _liveCategoryList.value = sanitizedList
                    updateLocalData(remoteData)
                }
            }
            else -> {
                LogUtils.logWarning(logTag, "Unsupported class")
            }
        }
    }

    private fun updateLocalData(remote: List<ResponseCategoryItem>) {
        wrapLateinitInTryCatch {
            compositeDisposable.add(
                categoryRepository.insertCategoryList(remote)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
            )
        }
    }

    private fun handleCategoryListOnError(e: Throwable) {
        LogUtils.logError(logTag, "Category onError $e")
    }

    private fun handleCategoryListOnComplete() {
        LogUtils.logInfo(logTag, "Category onComplete")
    }

    /**
     * Only an UninitializedPropertyAccessException thrown while the subscription is built is
     * caught, meaning categoryRepository is not injected yet. It becomes a reinjectionNeeded
     * event, and any other exception still propagates.
     */
    private fun wrapLateinitInTryCatch(operation: () -> Unit) {
        try {
            operation()
        } catch (e: UninitializedPropertyAccessException) {
            _reinjectionNeeded.value = Event(Unit)
        }
    }


}
