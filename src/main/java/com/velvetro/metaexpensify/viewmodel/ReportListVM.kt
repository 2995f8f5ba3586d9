/*
 * Holds the expense report list screen's state: a sortable, filterable list of reports loaded page
 * by page from a repository and exposed through LiveData. refreshReportList asks for page 1, and
 * the repository stream can emit local cached rows and remote results. Local rows and a remote
 * success replace the list, and a remote success is also written back to local storage and records
 * currentPage and lastPage for paging. loadReportListNextPage then asks for currentPage+1 and
 * appends the rows. Sorting and filtering go through a ListController that reads _sortValue and
 * the two predicate LiveData, and every filter change also fetches page 1 again. Injected
 * dependencies are lateinit, so calls that touch them run inside wrapLateinitInTryCatch, which
 * signals reinjectionNeeded instead of crashing.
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
import com.velvetro.metaexpensify.data.model.result.ReportListResult
import com.velvetro.metaexpensify.data.model.retrofit.ParamsReportList
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportItem
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportListSuccess
import com.velvetro.metaexpensify.data.model.room.ReportRoom
import com.velvetro.metaexpensify.data.model.ui.ReportItemUiModel
import com.velvetro.metaexpensify.data.repository.ReportsRepository
import com.velvetro.metaexpensify.service.EventTracker
import com.velvetro.metaexpensify.util.Converter
import com.velvetro.metaexpensify.util.Event
import com.velvetro.metaexpensify.util.FormatHelper
import com.velvetro.metaexpensify.util.ListController
import com.velvetro.metaexpensify.util.LogUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import kotlin.comparisons.compareBy
import kotlin.comparisons.compareByDescending

class ReportListVM: ViewModel() {

    private val logTag = this::class.java.simpleName

    /**
     * Filled by field injection after construction, so these can still be unset when a method
     * runs; every use goes through wrapLateinitInTryCatch.
     */
    @Inject
    lateinit var reportsRepository: ReportsRepository

    @Inject
    lateinit var eventTracker: EventTracker

    /**
     * Collects every repository subscription so that onCleared can drop the ones still pending
     * when the ViewModel goes away.
     */
    internal val compositeDisposable = CompositeDisposable()

    private val _reinjectionNeeded = MutableLiveData<Event<Unit>>()
    val reinjectionNeeded: LiveData<Event<Unit>>
        get() = _reinjectionNeeded

    private val _sortValue = MutableLiveData(ThreeColumnSortValue.FIRST_COLUMN)
    val sortValue: LiveData<ThreeColumnSortValue>
        get() = _sortValue

    private val statusTag = "status"
    /**
     * The constructor's trailing lambda is the initial value, so every item passes until
     * statusFilterChanged replaces it; ListController reads it under statusTag.
     */
    private val _statusPredicate = MutableLiveData<((ReportItemUiModel) -> Boolean)>{ true }

    private val _statusFilterPos = MutableLiveData(0)
    val statusFilterPos: LiveData<Int>
        get() = _statusFilterPos

    private val timeTag = "time"
    private val _timePredicate = MutableLiveData<((ReportItemUiModel) -> Boolean)>{ true }

    private val _timeFilterPos = MutableLiveData(0)
    val timeFilterPos: LiveData<Int>
        get() = _timeFilterPos

    /**
     * Property initializers run in declaration order, so this must stay below _sortValue and the
     * two predicate LiveData that buildListController reads; above them it would capture unset
     * references.
     */
    private val listController = buildListController()
    val liveReportUiList
        get() = listController.liveList

    /**
     * Null means the paging state is unknown (no successful fetch yet, or meta lacked a page
     * number). True means everything is loaded, so headerColumnClicked sorts locally without
     * fetching again.
     */
    var lastPage: Boolean? = null
        private set

    /**
     * Keeps refreshNeeded returning true until a refresh has begun; cleanup resets it.
     */
    var firstRefreshStarted = false
        private set

    private val _liveListIsEmpty = MutableLiveData<Boolean>()
    val liveListIsEmpty: LiveData<Boolean>
        get() = _liveListIsEmpty

    private val _shouldShowErrorLabel = MutableLiveData<Boolean>()
    val shouldShowErrorLabel: LiveData<Boolean>
        get() = _shouldShowErrorLabel

    private val _reportListOperationLoading = MutableLiveData(false)
    val reportListOperationLoading: LiveData<Boolean>
        get() = _reportListOperationLoading

    private val _operationFailure = MutableLiveData<Event<String>>()
    val operationFailure: LiveData<Event<String>>
        get() = _operationFailure

    private val _generalNetworkingError = MutableLiveData<Event<Int>>()
    val generalNetworkingError: LiveData<Event<Int>>
        get() = _generalNetworkingError

    /**
     * A one-second throttle set by disableRefresh, not a record of whether a request is still
     * running.
     */
    private var isRefreshing: Boolean = false

    /**
     * Last page number received from a remote success, and the base for the next-page request.
     */
    private var currentPage: Int? = null
    private var nextPageLoading = false

    override fun onCleared() {
        compositeDisposable.clear()
        LogUtils.logInfo(logTag, "ReportListVM cleared.")
        super.onCleared()
    }

    /**
     * Empties the shown list and makes refreshNeeded report true again. Subscriptions that are
     * still running are left alone.
     */
    fun cleanup() {
        LogUtils.logInfo(logTag, "cleanup")
        listController.setNewList(emptyList())
        firstRefreshStarted = false
    }

    fun canRefresh(): Boolean {
        return !isRefreshing
    }

    /**
     * When no refresh has started yet, the || short-circuits and the repository is never touched.
     * Otherwise an uninjected repository throws inside the wrapper, which leaves the result false
     * and asks for reinjection.
     */
    fun refreshNeeded(): Boolean {
        var refreshNeeded = false
        wrapLateinitInTryCatch {
            refreshNeeded = !firstRefreshStarted || reportsRepository.reportListRefreshNeeded()
        }
        return refreshNeeded
    }

    /**
     * The sort value is read only after the controller has handled the click. If lastPage is not
     * true, only some pages are loaded, so page 1 is fetched again to get the server's ordering
     * for the new sort.
     */
    fun headerColumnClicked(column: Int) {
        listController.headerColumnClicked(column)
        trackReportsSortChanged(sortValue.value!!)
        if (lastPage != true) {
            refreshReportList()
        }
    }

    /**
     * Always starts from page 1, so its results replace the list rather than append to it.
     */
    fun refreshReportList() {
        firstRefreshStarted = true
        disableRefresh()
        wrapLateinitInTryCatch {
            compositeDisposable.add(
                reportsRepository
                    .getReportList(constructReportListBody(1))
                    .subscribeOn(Schedulers.io())
                    // delayError: a network failure that comes fast must not overtake the cached rows.
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(
                        { result -> handleReportListOnNext(result) },
                        { e -> handleReportListOnError(e) },
                        { handleReportListOnComplete() }
                    )
            )
        }
    }

    fun loadReportListNextPage() {
        LogUtils.logInfo(logTag, "Loading next page.")
        if (nextPageLoading) {
            LogUtils.logInfo(logTag, "Next page is already loading.")
            return
        }
        // currentPage stays null until a remote page with data arrives, so no next page is
        // requested before that. nextPageLoading drops duplicate requests until onError or
        // onComplete clears it.
        currentPage?.let { curPage ->
            nextPageLoading = true
            wrapLateinitInTryCatch {
                compositeDisposable.add(
                    reportsRepository.getReportList(constructReportListBody(curPage+1))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { result -> handleReportNextPageOnNext(result) },
                            { e -> handleReportNextPageOnError(e) },
                            { handleReportNextPageOnComplete() }
                        )
                )
            }
        } ?:
        LogUtils.logError(logTag, "Error. Current page is null.")
    }

    /**
     * Position 0 means all statuses. Otherwise both sides are lowercased, so if getUiStatusName
     * gives "Approved" and newValue is "APPROVED", the item passes. A null status name never
     * matches.
     */
    fun statusFilterChanged(pos: Int, newValue: String) {
        LogUtils.logInfo(logTag, "Status filter changed to $pos")
        val predicate: ((ReportItemUiModel) -> Boolean) =
            if (pos == 0)
                { _ -> true }
            else { item ->
                FormatHelper.getUiStatusName(item.status)?.lowercase(Locale.getDefault()) == newValue.lowercase(
                    Locale.getDefault())
            }
        // The predicate is set before filterChanged so the controller reapplies the new one, and
        // the position is set before the refresh because constructReportListBody reads
        // statusFilterPos.
        _statusPredicate.value = predicate
        listController.filterChanged(statusTag)
        _statusFilterPos.value = pos
        refreshReportList()
    }

    /**
     * Position 1 keeps reports from the calendar's year, position 2 keeps those from its year and
     * month, and any other position keeps all. The lambda reads calendar on every call, so
     * changing that object later changes what passes.
     */
    fun timeFilterChanged(calendar: Calendar, pos: Int) {
        LogUtils.logInfo(logTag, "Time filter changed to $pos")
        val predicate: ((ReportItemUiModel) -> Boolean) =
            { item ->
                when(pos) {
                    1 -> {
                        // The year is compared as a string against the year converted from the
                        // report's UTC date.
                        calendar.get(Calendar.YEAR).toString() == FormatHelper.convertFromUTCtoYear(item.date)
                    }
                    // Calendar.MONTH is 0-based, so March (2) becomes "3" to match the converted
                    // report month. The year must match too.
                    2 -> {
                        calendar.get(Calendar.YEAR).toString() == FormatHelper.convertFromUTCtoYear(item.date) &&
                        (calendar.get(Calendar.MONTH)+1).toString() == FormatHelper.convertFromUTCtoMonth(item.date)
                    }
                    else ->
                        true
                }
            }
        // Same order as the status filter: predicate, controller refresh, then the position that
        // the request body reads.
        _timePredicate.value = predicate
        listController.filterChanged(timeTag)
        _timeFilterPos.value = pos
        refreshReportList()
    }

    fun switchedToReportViewerScreen() {
        trackReportViewerSwitch()
    }

    private fun trackReportViewerSwitch() {
        wrapLateinitInTryCatch {
            eventTracker.trackReportViewerOpened()
        }
    }

    /**
     * Compares against the stored position, so it has to run before timeFilterChanged; once the
     * position is updated the two match and nothing is tracked.
     */
    fun trackTimeFilterChange(newPos: Int) {
        LogUtils.logInfo(logTag, "Tracking time filter change")
        if (timeFilterPos.value == null || timeFilterPos.value != newPos) {
            wrapLateinitInTryCatch {
                eventTracker.trackTimeFilterUsedInMyReports()
            }
        }
        else {
            LogUtils.logInfo(logTag, "Time filter didn't actually change, skipping")
        }
    }

    /**
     * Same rule as the time filter: call it before statusFilterChanged stores the new position.
     */
    fun trackStatusFilterChange(newPos: Int) {
        LogUtils.logInfo(logTag, "Tracking status filter change")
        if (statusFilterPos.value == null || statusFilterPos.value != newPos) {
            wrapLateinitInTryCatch {
                eventTracker.trackStatusFilterUsedInMyReports()
            }
        }
        else {
            LogUtils.logInfo(logTag, "Status filter didn't actually change, skipping")
        }
    }

    private fun trackReportsSortChanged(newValue: ThreeColumnSortValue) {
        wrapLateinitInTryCatch {
            eventTracker.trackMyReportsSortChanged(newValue)
        }
    }

    /**
     * Raises the flag now and lowers it on the main looper 1000 ms later, so canRefresh returns
     * false for about a second after each refresh starts.
     */
    private fun disableRefresh() {
        Handler(Looper.getMainLooper()).postDelayed(
            { isRefreshing = false },
            1000
        )
        isRefreshing = true
    }

    /**
     * Local emissions come from the stored report table and remote ones from the network. Each
     * kind has its own handler.
     */
    internal fun handleReportListOnNext(result: ReportListResult) {
        LogUtils.logInfo(logTag, "reportList onNext $result")
        when(result) {
            is ReportListResult.Local -> {
                handleReportListLocalResult(result.result)
            }
            is ReportListResult.Remote -> {
                handleReportListRemoteResult(result.result)
            }
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    internal fun handleReportNextPageOnNext(result: ReportListResult) {
        LogUtils.logInfo(logTag, "reportListNextPage oneNext $result")
        when (result) {
            is ReportListResult.Remote -> {
                // Only a remote success appends rows, and a remote failure shows its message. Local
                // and loading emissions are ignored here.
                when (result.result) {
                    is NetworkResult.Success -> {
                        result.result
                            .data
                            .let { dataWhole ->
                                val dataList = dataWhole.data
                                // A success without a data list leaves the rows, currentPage and
                                // lastPage as they were.
                                if (dataList != null) {
                                    val currentPage = dataWhole.meta?.currentPage
                                    // Recomputed for every page, so the page where current equals
                                    // last sets it to true.
                                    lastPage = isLastPage(currentPage, dataWhole.meta?.lastPage)
                                    this.currentPage = currentPage
                                    val newList = dataList
                                        .mapNotNull {
                                            Converter.convertRepResponseItemToRepUiItem(it)
                                        }
                                    listController.appendList(newList)
                                }
                            }
                    }
                    is NetworkResult.Failure -> handleConstructedError(FormatHelper.constructError(
                        result.result.error.message, emptyList()))
                }
            }
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    /**
     * Local Loading hides the error label and shows progress. Local Success replaces the list with
     * every cached row converted. Other result kinds change nothing.
     */
    private fun handleReportListLocalResult(result: Result<List<ReportRoom>>) {
        when(result) {
            is Result.Loading -> {
                _shouldShowErrorLabel.value = false
                _reportListOperationLoading.value = true
            }
            is Result.Success -> {
                val data = result.data
                val listToSet = data.map { Converter.convertRepRoomItemToRepUiItem(it) }
                listController.setNewList(listToSet)
            }
        }
    }

    /**
     * Any remote result other than Loading ends the progress state before the failure or success
     * is handled.
     */
    private fun handleReportListRemoteResult(result: NetworkResult<ResponseReportListSuccess, ResponseMessageOnlyFailure>) {
        when {
            result is NetworkResult.Loading -> {
                _shouldShowErrorLabel.value = false
                _reportListOperationLoading.value = true
            }
            else -> {
                _reportListOperationLoading.value = false
                when (result) {
                    is NetworkResult.Failure -> {
                        handleReportListRemoteFailure(result)
                    }
                    is NetworkResult.Success -> {
                        handleReportListRemoteSuccess(result)
                    }
                }
            }
        }
    }

    private fun handleReportListRemoteFailure(result: NetworkResult.Failure<ResponseMessageOnlyFailure>) {
        // The error label shows only when nothing is on screen, so cached rows already shown keep
        // it hidden.
        _shouldShowErrorLabel.value = noResultsFetched()
        val constructedError =
            FormatHelper.constructError(result.error.message, emptyList())
        handleConstructedError(constructedError)
    }

    /**
     * Emptiness is judged on the raw response list, while the list shown drops items the converter
     * returns null for. The raw list is also saved locally.
     */
    private fun handleReportListRemoteSuccess(result: NetworkResult.Success<ResponseReportListSuccess>) {
        result.data.let { dataWhole ->
            val dataList = dataWhole.data
            if (dataList != null) {
                _shouldShowErrorLabel.value = false
                val currentPage = dataWhole.meta?.currentPage
                lastPage = isLastPage(currentPage, dataWhole.meta?.lastPage)
                this.currentPage = currentPage
                _liveListIsEmpty.value = dataList.isEmpty()
                val newList = dataList
                    .mapNotNull {
                        Converter.convertRepResponseItemToRepUiItem(it)
                    }
                listController.setNewList(newList)
                updateLocalData(dataList)
            } else {
                // Paging becomes unknown, but currentPage keeps its old value.
                lastPage = null
                _shouldShowErrorLabel.value = noResultsFetched()
                _generalNetworkingError.value = Event(R.string.general_networking_error)
            }
        }
    }

    /**
     * A blank message falls back to the generic networking string resource, so the user always
     * sees some text.
     */
    private fun handleConstructedError(constructedError: String) {
        if (constructedError.isBlank()) {
            _generalNetworkingError.value = Event(R.string.general_networking_error)
        } else {
            _operationFailure.value = Event(constructedError)
        }
    }

    /**
     * Uses the localized message when there is one, otherwise the throwable's toString.
     */
    internal fun handleReportListOnError(e: Throwable) {
        LogUtils.logError(logTag, "reportList onError $e")
        _reportListOperationLoading.value = false
        _shouldShowErrorLabel.value = noResultsFetched()
        _operationFailure.value = Event(e.localizedMessage?: e.toString())
    }

    internal fun handleReportNextPageOnError(e: Throwable) {
        LogUtils.logError(logTag, "reportListNextPage onError $e")
        // Clearing the flag lets loadReportListNextPage try again after a failure.
        nextPageLoading = false
        _operationFailure.value = Event(e.localizedMessage?: e.toString())
    }

    /**
     * Also ends progress when the stream finishes without a final remote result.
     */
    internal fun handleReportListOnComplete() {
        LogUtils.logInfo(logTag, "reportList onComplete")
        _reportListOperationLoading.value = false
    }

    internal fun handleReportNextPageOnComplete() {
        LogUtils.logInfo(logTag, "reportListNextPage onComplete")
        nextPageLoading = false
    }

    /**
     * Writes the raw remote items to local storage in the background; the completion result is not
     * used.
     */
    private fun updateLocalData(remote: List<ResponseReportItem>) {
        wrapLateinitInTryCatch {
            compositeDisposable.add(
                reportsRepository.updateLocalReportList(remote)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
            )
        }
    }

    /**
     * The four LiveData used here are created with initial values, which the !! relies on. The
     * page number is the only input that varies between refresh and next-page calls.
     */
    internal fun constructReportListBody(page: Int): ParamsReportList {
        val orderBy = FormatHelper.getReportOrderBy(sortValue.value!!)
        val direction = FormatHelper.getReportDirection(sortValue.value!!)
        val statusFilter = FormatHelper.getReportStatusFilter(statusFilterPos.value!!)
        val timeFilterFrom = FormatHelper.getReportTimeFilterFrom(timeFilterPos.value!!)
        val timeFilterTo = FormatHelper.getReportTimeFilterTo(timeFilterPos.value!!)
        return ParamsReportList(orderBy, direction, page, statusFilter, timeFilterFrom, timeFilterTo)
    }

    /**
     * True when the list was never set or holds no rows, e.g. right after cleanup.
     */
    private fun noResultsFetched(): Boolean {
        return liveReportUiList.value == null || liveReportUiList.value!!.isEmpty()
    }

    /**
     * Examples: current 3 and last 3 gives true, current 2 and last 5 gives false, and current 3
     * with a null last gives null, as does a null current.
     */
    private fun isLastPage(resultCurrentPage: Int?, resultLastPage: Int?): Boolean? {
        return when {
            resultCurrentPage != null && resultCurrentPage == resultLastPage ->
            {
                true
            }
            resultCurrentPage != null && resultLastPage != null ->
            {
                false
            }
            else ->
                null
        }
    }

    // Asks for re-injection when an injected lateinit dependency isn't set yet
    private fun wrapLateinitInTryCatch(operation: () -> Unit) {
        // Only UninitializedPropertyAccessException is caught; any other exception thrown by the
        // operation propagates to the caller.
        try {
            operation()
        } catch (e: UninitializedPropertyAccessException) {
            _reinjectionNeeded.value = Event(Unit)
        }
    }

    /**
     * Comparators come in pairs per column, ascending first. Name pairs are case-insensitive and
     * treat a null name as "".
     */
    private fun buildListController(): ListController<ReportItemUiModel> {
        // The filter keys are the same tags passed to filterChanged, so renaming a tag in one
        // place alone would stop that filter from being reapplied.
        return ListController
            .Builder<ReportItemUiModel>(logTag)
            .addSorting(
                ThreeColumnSortWrapper(
                    _sortValue,
                    compareBy(String.CASE_INSENSITIVE_ORDER) { it.name?: "" },
                    compareByDescending(String.CASE_INSENSITIVE_ORDER) { it.name?: "" },
                    compareBy { it.date },
                    compareByDescending { it.date },
                    compareBy { it.totalToReimburse },
                    compareByDescending { it.totalToReimburse }
                )
            )
            .addFilters(
                mapOf(
                    statusTag to _statusPredicate,
                    timeTag to _timePredicate
                )
            )
            .build()
    }
}
