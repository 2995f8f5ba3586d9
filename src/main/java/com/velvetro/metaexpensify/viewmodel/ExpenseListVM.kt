/*
 * Drives a paged, sortable expense list screen: a refresh asks the repository for page one, and
 * later pages are appended on request. One refresh stream can emit Local results (cached Room
 * rows) and Remote results (the network page), each with its own loading and success states. The
 * handlers turn these into LiveData values for the spinner, the empty and error labels and the
 * error messages, and write a successful first page back to the local store. Page bookkeeping
 * (currentPage, _lastPage) comes from the response meta and decides both whether a next page can
 * load and whether a sort change refetches. Results are observed on the main thread, where
 * LiveData values are set directly.
 */
package com.velvetro.metaexpensify.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.other.Result
import com.velvetro.metaexpensify.data.model.other.ThreeColumnSortValue
import com.velvetro.metaexpensify.data.model.other.ThreeColumnSortWrapper
import com.velvetro.metaexpensify.data.model.result.ExpenseListResult
import com.velvetro.metaexpensify.data.model.retrofit.ParamsExpenseList
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseItem
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseListSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure
import com.velvetro.metaexpensify.data.model.room.ExpenseRoom
import com.velvetro.metaexpensify.data.model.ui.ExpenseItemUiModel
import com.velvetro.metaexpensify.data.repository.ExpensesRepository
import com.velvetro.metaexpensify.service.EventTracker
import com.velvetro.metaexpensify.util.Converter
import com.velvetro.metaexpensify.util.Event
import com.velvetro.metaexpensify.util.FormatHelper
import com.velvetro.metaexpensify.util.ListController
import com.velvetro.metaexpensify.util.LogUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ExpenseListVM : ViewModel() {

    private val logTag = javaClass.simpleName

    /**
     * Field-injected after construction, so this and expensesRepository may still be uninitialized
     * when a method runs; they are only touched inside wrapLateinitInTryCatch, which sends
     * reinjectionNeeded instead of throwing.
     */
    @Inject
    lateinit var eventTracker: EventTracker

    @Inject
    lateinit var expensesRepository: ExpensesRepository
    /**
     * Holds every subscription made here, including the fire-and-forget local write, so onCleared
     * can dispose them all together.
     */
    internal val compositeDisposable = CompositeDisposable()
    /**
     * While false, refreshNeeded returns true without asking the repository; refreshExpenseList
     * sets it and cleanup resets it.
     */
    private var _firstRefreshStarted = false
    /**
     * Set for one second by disableRefresh and read only through canRefresh; refreshExpenseList
     * itself does not check it.
     */
    private var isRefreshing = false
    /**
     * Tri-state from isLastPage: YES when every page is loaded, NO when more pages exist, null
     * when the response meta did not say.
     */
    private var _lastPage: Boolean? = null
    private val _reinjectionNeeded = MutableLiveData<Event<Unit>>()
    private val _sortValue = MutableLiveData(ThreeColumnSortValue.FIRST_COLUMN)
    /**
     * Must stay below _sortValue and logTag, because property initializers run in declaration
     * order and buildListController passes _sortValue to the sort wrapper; declared any earlier,
     * it would receive null.
     */
    private val listController: ListController<ExpenseItemUiModel> = buildListController()
    private val _liveListIsEmpty = MutableLiveData<Boolean>()
    private val _shouldShowErrorLabel = MutableLiveData<Boolean>()
    private val _expenseListOperationLoading = MutableLiveData<Boolean>(false)
    private val _operationFailure = MutableLiveData<Event<String>>()
    private val _generalNetworkingError = MutableLiveData<Event<Int>>()
    /**
     * Page number from the latest response meta; while it is null, loadExpenseListNextPage logs an
     * error and returns.
     */
    private var currentPage: Int? = null
    /**
     * Guards against overlapping next-page requests and is cleared by that stream's complete or
     * error handler.
     */
    private var nextPageLoading = false

    val reinjectionNeeded: LiveData<Event<Unit>> = _reinjectionNeeded
    val sortValue: LiveData<ThreeColumnSortValue> = _sortValue
    val liveExpenseUiList: LiveData<List<ExpenseItemUiModel>?> = listController.liveList
    val lastPage get() = _lastPage
    val firstRefreshStarted get() = _firstRefreshStarted
    val liveListIsEmpty: LiveData<Boolean> = _liveListIsEmpty
    val shouldShowErrorLabel: LiveData<Boolean> = _shouldShowErrorLabel
    val expenseListOperationLoading: LiveData<Boolean> = _expenseListOperationLoading
    val operationFailure: LiveData<Event<String>> = _operationFailure
    val generalNetworkingError: LiveData<Event<Int>> = _generalNetworkingError

    override fun onCleared() {
        compositeDisposable.clear()
        LogUtils.logInfo(logTag, "ExpenseListVM cleared.")
        super.onCleared()
    }

    /**
     * Empties the list and makes the next refreshNeeded return true; currentPage and _lastPage
     * keep their values.
     */
    fun cleanup() {
        LogUtils.logInfo(logTag, "cleanup")
        listController.setNewList(listOf())
        _firstRefreshStarted = false
    }

    fun canRefresh() = !isRefreshing
    fun refreshNeeded(): Boolean {
        var refreshNeeded = false
        // Without an injected repository: before the first refresh the || short-circuits and true
        // is returned; after it, the access throws, refreshNeeded stays false and a reinjection
        // event is sent.
        wrapLateinitInTryCatch {
            refreshNeeded = !firstRefreshStarted || expensesRepository.expenseListRefreshNeeded()
        }
        return refreshNeeded
    }

    /**
     * Always fetches page 1 with the current sort, replacing the rows rather than appending to
     * them.
     */
    fun refreshExpenseList() {
        _firstRefreshStarted = true
        disableRefresh()
        wrapLateinitInTryCatch {
            compositeDisposable.add(
                expensesRepository
                    .getExpenseList(constructExpenseListBody(1))
                    .subscribeOn(Schedulers.io())
                    // delayError: a network failure that comes fast must not overtake the cached rows.
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(
                        { result -> handleExpenseListOnNext(result) },
                        { e -> handleExpenseListOnError(e) },
                        { handleExpenseListOnComplete() },
                    )
            )
        }
    }

    fun loadExpenseListNextPage() {
        LogUtils.logInfo(logTag, "Loading next page.")
        if (nextPageLoading) {
            LogUtils.logInfo(logTag, "Next page is already loading.")
            return
        }
        // Copied to a local val so the null check smart-casts; the property is a var that the
        // handlers reassign.
        val currentPage = this.currentPage
        if (currentPage == null) {
            LogUtils.logError(logTag, "Error. Current page is null.")
            return
        }
        // Set before subscribing, so a second call while this request is in flight returns early.
        nextPageLoading = true

        wrapLateinitInTryCatch {
            compositeDisposable.add(
                expensesRepository
                    .getExpenseList(constructExpenseListBody(currentPage + 1))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { handleExpenseNextPageOnNext(it) },
                        { handleExpenseNextPageOnError(it) },
                        { handleExpenseNextPageOnComplete() },
                    )
            )
        }
    }

    /**
     * The sort wrapper shares _sortValue, so sortValue is read after the controller handles the
     * click. Unless lastPage is YES, meaning every row is already loaded, the list is fetched
     * again from page 1 in the new order.
     */
    fun headerColumnClicked(column: Int) {
        listController.headerColumnClicked(column)
        trackExpensesSortChanged(sortValue.value!!)
        if (lastPage != YES)
            refreshExpenseList()
    }

    fun addExpenseTapped() {
        trackAddExpenseTap()
    }

    fun switchedToEditorScreen() {
        trackExpenseEditorOpened()
    }

    private fun trackAddExpenseTap() {
        wrapLateinitInTryCatch {
            eventTracker.trackAddExpenseTap()
        }
    }

    private fun trackExpenseEditorOpened() {
        wrapLateinitInTryCatch {
            eventTracker.trackExpenseEditorOpenedFromExpenseList()
        }
    }

    private fun trackExpensesSortChanged(newValue: ThreeColumnSortValue) {
        wrapLateinitInTryCatch {
            eventTracker.trackExpenseSortChanged(newValue)
        }
    }

    // Blocks further refreshes for one second.
    private fun disableRefresh() {
        // The reset runs on the main looper one second later, whatever the refresh stream does in
        // the meantime.
        Handler(Looper.getMainLooper()).postDelayed({
            isRefreshing = false
        }, 1000L)
        isRefreshing = true
    }

    private fun handleExpenseListOnNext(t: ExpenseListResult) {
        LogUtils.logInfo(logTag, "expenseList onNext $t")

        // Both result kinds can arrive on one refresh stream: the cached rows first, then the
        // network page.
        when (t) {
            is ExpenseListResult.Local -> handleExpenseListLocalResult(t.result)
            is ExpenseListResult.Remote -> handleExpenseListRemoteResult(t.result)
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    private fun handleExpenseNextPageOnNext(t: ExpenseListResult) {
        LogUtils.logInfo(logTag, "expenseListNextPage onNext $t")
        // Only Remote results extend the list; a Remote Loading result is ignored and a Local
        // result is only logged.
        when (t) {
            is ExpenseListResult.Remote -> {
                when (val result = t.result) {
                    is NetworkResult.Success -> {
                        val data = result.data
                        // A null data list leaves both the page state and the rows unchanged.
                        data.data?.let { listFromResult ->
                            data.meta?.currentPage.let { resultCurrentPage ->
                                _lastPage = isLastPage(resultCurrentPage, data.meta?.lastPage)
                                currentPage = resultCurrentPage
                            }
                            // Items the converter returns null for are dropped rather than
                            // appended.
                            val listToAppend = listFromResult.mapNotNull { expenseResponseItem ->
                                Converter.convertExpResponseItemToExpUiItem(expenseResponseItem)
                            }
                            listController.appendList(listToAppend)
                        }
                    }
                    is NetworkResult.Failure ->
                        handleConstructedError(FormatHelper.constructError(result.error.message, listOf()))
                }
            }

            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    /**
     * A blank constructed message becomes the generic string resource; any other text is shown as
     * it is.
     */
    private fun handleConstructedError(constructedError: String) {
        if (constructedError.isBlank())
            _generalNetworkingError.value = Event(R.string.general_networking_error)
        else
            _operationFailure.value = Event(constructedError)
    }

    private fun handleExpenseListLocalResult(result: Result<List<ExpenseRoom>>) {
        // Local Success does not end the loading state; that waits for a non-Loading remote result
        // or onComplete. The cached rows it sets count in noResultsFetched when a later failure
        // decides on the error label.
        when (result) {
            is Result.Loading -> {
                _shouldShowErrorLabel.value = false
                _expenseListOperationLoading.value = true
            }

            is Result.Success -> {
                val list = result.data.map { Converter.convertExpRoomToExpUiItem(it) }
                listController.setNewList(list)
            }
        }
    }

    private fun handleExpenseListRemoteResult(result: NetworkResult<ResponseExpenseListSuccess, ResponseMessageOnlyFailure>) {
        // The first when ends loading for any non-Loading result, before the second when handles
        // success or failure.
        when (result) {
            is NetworkResult.Loading -> {
                _shouldShowErrorLabel.value = false
                _expenseListOperationLoading.value = true
            }

            else -> _expenseListOperationLoading.value = false
        }
        when (result) {
            is NetworkResult.Failure -> handleExpenseListRemoteFailure(result)
            is NetworkResult.Success -> handleExpenseListRemoteSuccess(result)
            else -> Unit
        }
    }

    private fun handleExpenseListRemoteFailure(result: NetworkResult.Failure<ResponseMessageOnlyFailure>) {
        // The error label shows only when no rows, cached or fetched, are on screen.
        _shouldShowErrorLabel.value = noResultsFetched()
        handleConstructedError(
            FormatHelper.constructError(
                result.error.message,
                listOf()
            )
        )
    }

    private fun handleExpenseListRemoteSuccess(result: NetworkResult.Success<ResponseExpenseListSuccess>) {
        val data = result.data
        val dataList = data.data
        if (dataList != null) {
            _shouldShowErrorLabel.value = false
            // Same page bookkeeping as the next-page path, including a possible reset of
            // currentPage to null.
            data.meta?.currentPage.let { currentPage ->
                _lastPage = isLastPage(currentPage, data.meta?.lastPage)
                this.currentPage = currentPage
            }
            // Taken from the raw response before conversion drops items, so it can be false while
            // the shown list is empty.
            _liveListIsEmpty.value = dataList.isEmpty()
            val list = dataList.mapNotNull { expenseResponseItem ->
                Converter.convertExpResponseItemToExpUiItem(expenseResponseItem)
            }
            listController.setNewList(list)
            // The raw response items, not the converted UI items, are written back to the local
            // store.
            updateLocalData(dataList)
        } else {
            // Paging becomes unknown, so a sort change refetches and no next page can be computed
            // from it.
            _lastPage = null
            _shouldShowErrorLabel.value = noResultsFetched()
            _generalNetworkingError.value = Event(R.string.general_networking_error)
        }
    }

    private fun handleExpenseListOnError(e: Throwable) {
        LogUtils.logError(logTag, "expenseList onError $e")
        // A stream error is not followed by onComplete, so loading must be ended here too.
        _expenseListOperationLoading.value = false
        _shouldShowErrorLabel.value = noResultsFetched()
        _operationFailure.value = Event(e.localizedMessage ?: e.toString())
    }

    private fun handleExpenseNextPageOnError(e: Throwable) {
        LogUtils.logError(logTag, "expenseListNextPage onError $e")
        // Resets the guard so a later call can request the same page again; currentPage is
        // unchanged.
        nextPageLoading = false
        _operationFailure.value = Event(e.localizedMessage ?: e.toString())
    }

    private fun handleExpenseListOnComplete() {
        LogUtils.logInfo(logTag, "expenseList onComplete")
        _expenseListOperationLoading.value = false
    }

    private fun handleExpenseNextPageOnComplete() {
        LogUtils.logInfo(logTag, "expenseListNextPage onComplete")
        nextPageLoading = false
    }

    /**
     * subscribe() takes no callbacks, so the write's outcome is not observed; the disposable is
     * kept only so onCleared can dispose it.
     */
    private fun updateLocalData(remote: List<ResponseExpenseItem>) {
        wrapLateinitInTryCatch {
            compositeDisposable.add(
                expensesRepository
                    .updateLocalExpenseList(remote)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
            )
        }
    }

    /**
     * sortValue is non-null because _sortValue starts at FIRST_COLUMN; only the page number
     * differs between calls with the same sort.
     */
    private fun constructExpenseListBody(page: Int) = ParamsExpenseList(
        FormatHelper.getExpenseOrderBy(sortValue.value!!),
        FormatHelper.getExpenseDirection(sortValue.value!!),
        page
    )

    /**
     * A null list counts as empty, like a list with no rows.
     */
    private fun noResultsFetched() = liveExpenseUiList.value.isNullOrEmpty()

    /**
     * Examples: (3, 3) gives YES, (2, 5) gives NO, and (2, null) or (null, 5) give null.
     */
    private fun isLastPage(resultCurrentPage: Int?, resultLastPage: Int?) = when {
        resultCurrentPage != null && resultCurrentPage == resultLastPage -> YES
        resultCurrentPage != null && resultLastPage != null -> NO
        else -> null
    }

    // Missing injections surface as a reinjection request instead of a crash.
    private fun wrapLateinitInTryCatch(operation: () -> Unit) {
        // Only UninitializedPropertyAccessException thrown synchronously inside operation is
        // caught; any other exception propagates to the caller.
        try {
            operation()
        } catch (e: UninitializedPropertyAccessException) {
            _reinjectionNeeded.value = Event(Unit)
        }
    }

    /**
     * For each column the comparators are passed ascending then descending: date, title
     * (case-insensitive, with a null title taken as empty), then amount, together with the shared
     * _sortValue.
     */
    private fun buildListController(): ListController<ExpenseItemUiModel> {
        return ListController.Builder<ExpenseItemUiModel>(logTag)
            .addSorting(
                ThreeColumnSortWrapper(
                    _sortValue,
                    compareBy<ExpenseItemUiModel> { it.date },
                    compareByDescending<ExpenseItemUiModel> { it.date },
                    compareBy<ExpenseItemUiModel, String>(String.CASE_INSENSITIVE_ORDER) { it.title ?: "" },
                    compareByDescending<ExpenseItemUiModel, String>(String.CASE_INSENSITIVE_ORDER) { it.title ?: "" },
                    compareBy<ExpenseItemUiModel> { it.amount },
                    compareByDescending<ExpenseItemUiModel> { it.amount }
                )
            )
            .build()
    }

    /**
     * YES and NO name the Boolean values of _lastPage; null stays the unknown state.
     */
    private companion object {
        private const val YES = true
        private const val NO = false
    }
}
