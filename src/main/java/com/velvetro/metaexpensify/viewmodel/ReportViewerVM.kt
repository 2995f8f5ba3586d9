/*
 * Backs a report viewer screen, holding one report's details, its expense list and its history as
 * LiveData for the UI to observe. Public load, post and submit methods start RxJava streams from
 * the injected ReportsRepository; each result is routed through onNext, onError and onComplete
 * handlers that toggle per-operation loading flags, publish converted UI models or push error
 * events. Derived mediators combine the report status, the expense list and the loading flags into
 * visibility flags for the main spinner and the submission controls. Every repository or tracker
 * access goes through wrapLateinitInTryCatch, which turns a missing injection into a
 * reinjectionNeeded event instead of a crash.
 */
package com.velvetro.metaexpensify.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.other.Result
import com.velvetro.metaexpensify.data.model.result.CommentPostResult
import com.velvetro.metaexpensify.data.model.result.ExpenseListForReportResult
import com.velvetro.metaexpensify.data.model.result.ReportByIdResult
import com.velvetro.metaexpensify.data.model.result.ReportHistoryResult
import com.velvetro.metaexpensify.data.model.result.ReportUpdateResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseListForReportSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponsePostCommentSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportByIdSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportHistorySuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportUpdateSuccess
import com.velvetro.metaexpensify.data.model.room.ReportRoom
import com.velvetro.metaexpensify.data.model.ui.CategoryExpenseItemUiModel
import com.velvetro.metaexpensify.data.model.ui.CategoryItemUiModel
import com.velvetro.metaexpensify.data.model.ui.ExpenseItemUiModel
import com.velvetro.metaexpensify.data.model.ui.ForCategorization
import com.velvetro.metaexpensify.data.model.ui.ReportHistoryItemUiModel
import com.velvetro.metaexpensify.data.model.ui.ReportViewerUiModel
import com.velvetro.metaexpensify.data.repository.ReportsRepository
import com.velvetro.metaexpensify.service.EventTracker
import com.velvetro.metaexpensify.util.Converter
import com.velvetro.metaexpensify.util.Event
import com.velvetro.metaexpensify.util.FormatHelper
import com.velvetro.metaexpensify.util.LogUtils
import com.velvetro.metaexpensify.util.Validator
import com.velvetro.metaexpensify.util.ext.createMediator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

/**
 * Dependencies are field-injected after construction, so any method that touches reportsRepository
 * or eventTracker can run before injection; these methods rely on wrapLateinitInTryCatch for that
 * case.
 */
class ReportViewerVM : ViewModel() {

    private val logTag = this::class.java.simpleName

    /**
     * Set to true as soon as a load is requested, before the repository is reached, so
     * refreshNeeded and historyRefreshNeeded stop forcing a first load even if that request later
     * fails.
     */
    private var _reportDataFetchStarted = false
    private var _reportHistoryFetchStarted = false

    /**
     * Holds every subscription started here so that onCleared can drop them all at once; internal
     * rather than private so code in the same module can reach it.
     */
    internal val compositeDisposable = CompositeDisposable()

    /**
     * Each flag is set to true by a Loading emission and back to false by a terminal result,
     * onError or onComplete; the first three feed shouldShowMainLoadingIndicator and the history
     * flag is exposed on its own.
     */
    private val _operationReportByIdLoading = MutableLiveData(false)
    private val _operationHistoryForReportLoading = MutableLiveData(false)
    private val _operationExpenseListForReportLoading = MutableLiveData(false)
    private val _operationUpdateLoading = MutableLiveData(false)
    val operationUpdateLoading: LiveData<Boolean> get() = _operationUpdateLoading

    /**
     * Fired when a lateinit dependency was read before injection, telling the observer to inject
     * again and retry.
     */
    private val _reinjectionNeeded = MutableLiveData<Event<Unit>>()
    val reinjectionNeeded: LiveData<Event<Unit>> get() = _reinjectionNeeded

    /**
     * The error and empty labels are driven separately: the error label is cleared on each new
     * Loading emission, and the empty label is set only after a successful response.
     */
    private val _shouldShowExpenseListForReportErrorLabel = MutableLiveData<Boolean>()
    val shouldShowExpenseListForReportErrorLabel: LiveData<Boolean> get() = _shouldShowExpenseListForReportErrorLabel

    private val _shouldShowExpenseListForReportEmptyLabel = MutableLiveData<Boolean>()
    val shouldShowExpenseListForReportEmptyLabel: LiveData<Boolean> get() = _shouldShowExpenseListForReportEmptyLabel

    /**
     * Carries a readable failure text; generalNetworkingError instead carries a string resource id
     * for the fallback message when no text is available.
     */
    private val _operationFailure = MutableLiveData<Event<String>>()
    val operationFailure: LiveData<Event<String>> get() = _operationFailure

    private val _generalNetworkingError = MutableLiveData<Event<Int>>()
    val generalNetworkingError: LiveData<Event<Int>> get() = _generalNetworkingError

    @Inject
    lateinit var reportsRepository: ReportsRepository
    @Inject
    lateinit var eventTracker: EventTracker

    private val _liveReportData = MutableLiveData<ReportViewerUiModel>()
    val liveReportData: LiveData<ReportViewerUiModel> get() = _liveReportData
    val reportDataFetchStarted get() = _reportDataFetchStarted
    val reportHistoryFetchStarted get() = _reportHistoryFetchStarted

    private val _liveExpenseListForReport = MutableLiveData<List<ExpenseItemUiModel>>()
    val liveExpenseListForReport: LiveData<List<ExpenseItemUiModel>> get() = _liveExpenseListForReport

    private val _liveHistoryForReport = MutableLiveData<List<ReportHistoryItemUiModel>>()
    val liveHistoryForReport: LiveData<List<ReportHistoryItemUiModel>> get() = _liveHistoryForReport
    private val _historySuccessMessage = MutableLiveData<Event<String>>()
    val historySuccessMessage: LiveData<Event<String>> get() = _historySuccessMessage

    /**
     * Filled by postReportComment with string resource ids for failed comment checks; observers
     * are expected to read it when reportCommentValidationFailure fires, because it is a plain
     * list and not observable.
     */
    private val _reportCommentErrorIds: ArrayList<Int> by lazy { ArrayList<Int>() }
    val reportCommentErrorIds: List<Int> get() = _reportCommentErrorIds

    private val _reportCommentValidationFailure = MutableLiveData<Event<Unit>>()
    val reportCommentValidationFailure: LiveData<Event<Unit>> get() = _reportCommentValidationFailure

    /**
     * These initializers run in declaration order and read the MutableLiveData fields declared
     * above them, so they must stay below those fields or the mediators would register null
     * sources.
     */
    val shouldShowMainLoadingIndicator: LiveData<Boolean> = constructLiveDataForMainLoadingIndicator()

    val shouldShowSubmissionContainer: LiveData<Boolean> = constructLiveDataForSubmissionContainer()
    val shouldShowSubmissionWarning: LiveData<Boolean> = constructLiveDataForSubmissionWarning()
    val shouldShowSubmissionButton: LiveData<Boolean> = constructLiveDataForSubmissionButton()

    /**
     * This LiveData should be used exclusively for history progress indicator.
     * @see shouldShowMainLoadingIndicator for the main progress indicator.
     * */
    val shouldShowHistoryLoadingIndicator: LiveData<Boolean> get() = _operationHistoryForReportLoading

    /**
     * Clearing the disposables stops pending streams, so no handler writes to LiveData after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        compositeDisposable.clear()
        LogUtils.logInfo(logTag, "ReportViewerVM cleared.")
        super.onCleared()
    }

    /**
     * Starts as false, so if the repository is not injected the result stays false and only the
     * reinjection event is raised.
     */
    fun refreshNeeded(): Boolean {
        var refreshNeeded = false

        wrapLateinitInTryCatch {
            // Short-circuits: before the first load the flag is false and true is returned without
            // touching the repository; after it, the answer comes from the repository's viewer
            // refresh flag, which markDependantListsAsRefreshNeeded sets.
            refreshNeeded = !_reportDataFetchStarted || reportsRepository.reportViewerRefreshNeeded()
        }

        return refreshNeeded
    }

    /**
     * Same rule as refreshNeeded but keyed on the history flag, while still reading the shared
     * viewer refresh flag in the repository.
     */
    fun historyRefreshNeeded(): Boolean {
        var refreshNeeded = false

        wrapLateinitInTryCatch {
            refreshNeeded = !_reportHistoryFetchStarted || reportsRepository.reportViewerRefreshNeeded()
        }

        return refreshNeeded
    }

    fun loadReportDataForId(id: Long) {
        // Set before the guarded block, so it stays true even when the repository turns out not to
        // be injected.
        _reportDataFetchStarted = true

        wrapLateinitInTryCatch {
            // Work runs on the IO scheduler and results are observed on the Android main thread,
            // which the handlers need because they assign LiveData values directly.
            compositeDisposable.add(
                reportsRepository.getReportWithId(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { handleReportByIdOnNext(it) },
                        { handleReportByIdOnError(it) },
                        { handleReportByIdOnComplete() }
                    )
            )
        }
    }

    /**
     * Unlike the report and history loads, this sets no started flag, so refreshNeeded does not
     * depend on whether the expense list was ever requested.
     */
    fun loadExpenseListForReport(id: Long) {
        wrapLateinitInTryCatch {
            compositeDisposable.add(
                reportsRepository.getExpenseListForReport(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { handleExpenseListForReportOnNext(it) },
                        { handleExpenseListForReportOnError(it) },
                        { handleExpenseListForReportOnComplete() }
                    )
            )
        }
    }

    fun loadReportHistory(id: Long) {
        _reportHistoryFetchStarted = true

        wrapLateinitInTryCatch {
            compositeDisposable.add(
                reportsRepository.getReportHistory(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { handleReportHistoryOnNext(it) },
                        { handleReportHistoryOnError(it) },
                        { handleReportHistoryOnComplete() }
                    )
            )
        }
    }

    fun postReportComment(id: Long, comment: String) {
        // Clear previous validation errors
        clearPreviousCommentErrorCodes()

        // An empty list from Validator means the comment passed and is sent; any codes mean
        // nothing is sent and the errors are reported instead.
        val errorList = Validator.validateComment(comment)
        if (errorList.isEmpty()) {
            wrapLateinitInTryCatch {
                compositeDisposable.add(
                    reportsRepository.postReportComment(id, comment)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { handlePostCommentOnNext(it) },
                            { handlePostCommentOnError(it) },
                            { handlePostCommentOnComplete() }
                        )
                )
            }
        } else {
            // The ids are collected before the event fires, so an observer reacting to
            // reportCommentValidationFailure already sees the full list; codes with no mapping add
            // nothing, yet the event still fires.
            errorList.forEach { handleReportCommentValidationError(it) }
            _reportCommentValidationFailure.value = Event(Unit)
        }
    }

    fun submitReportForReview(reportId: Long) {
        // The repository call needs the report name, which is taken from the last published
        // report; until a report has loaded, the request is skipped and only an error is logged.
        val name = liveReportData.value?.name

        if (name != null) {
            LogUtils.logInfo(logTag, "Submitting report $name for review")
            wrapLateinitInTryCatch {
                compositeDisposable.add(
                    reportsRepository.submitReportForReview(reportId, name)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { handleReportUpdateOnNext(it) },
                            { handleReportUpdateOnError(it) },
                            { handleReportUpdateOnComplete() }
                        )
                )
            }
        } else LogUtils.logError(logTag, "Can't submit report, name is null")
    }

    fun undoSubmitReportForReview(reportId: Long) {
        // Mirrors submitReportForReview and shares its result handlers, so both paths update the
        // report, the update spinner and the refresh flags the same way.
        val name = liveReportData.value?.name

        if (name != null) {
            LogUtils.logInfo(logTag, "Undo report $name submit from review")
            wrapLateinitInTryCatch {
                compositeDisposable.add(
                    reportsRepository.unsubmitReportFromReview(reportId, name)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { handleReportUpdateOnNext(it) },
                            { handleReportUpdateOnError(it) },
                            { handleReportUpdateOnComplete() }
                        )
                )
            }
        } else LogUtils.logError(logTag, "Can't undo submit report, name is null")
    }

    /**
     * Returns null when no category list is given or when the expense list has not been loaded
     * yet; otherwise builds a flat list where category headers are followed by their expenses.
     */
    fun categorizeExpenseListForReport(categoryList: List<CategoryItemUiModel>?): List<ForCategorization>? {
        if (categoryList == null) {
            LogUtils.logWarning(logTag, "Can't apply categorization, category list is null.")
            return null
        }

        // Grouping categorized list by id's
        val groupedList: Map<Long?, List<ExpenseItemUiModel>>? = groupExpenseListByCategories(categoryList)
        if (groupedList == null) {
            LogUtils.logWarning(logTag, "Can't apply categorization, grouped list is null.")
            return null
        }

        return constructCategorizedExpenseList(categoryList, groupedList)
    }

    fun switchedToEditorScreen() {
        trackExpenseEditorOpened()
    }

    /**
     * Tracking also goes through the lateinit guard, so opening the editor before injection raises
     * reinjectionNeeded rather than crashing.
     */
    private fun trackExpenseEditorOpened() = wrapLateinitInTryCatch {
        eventTracker.trackExpenseEditorOpenedFromReportViewer()
    }

//     **************************************
//                    onNext
//     **************************************

    internal fun handleReportByIdOnNext(t: ReportByIdResult) {
        LogUtils.logInfo(logTag, "reportById onNext $t")
        // Local results come from stored data and remote ones from the network; both publish into
        // liveReportData, so a local copy can show first and a remote one then replaces it.
        when (t) {
            is ReportByIdResult.Local -> handleReportByIdLocalResult(t.result)
            is ReportByIdResult.Remote -> handleReportByIdRemoteResult(t.result)
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    internal fun handleReportHistoryOnNext(t: ReportHistoryResult) {
        LogUtils.logInfo(logTag, "reportHistory onNext $t")
        // Only remote history results are handled; any other subtype is logged and ignored, so no
        // loading flag changes for it.
        when (t) {
            is ReportHistoryResult.Remote -> handleReportHistoryRemoteResult(t.result)
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    internal fun handlePostCommentOnNext(t: CommentPostResult) {
        LogUtils.logInfo(logTag, "postComment onNext $t")
        // Any other subtype is logged and ignored here, leaving the loading flag as it was.
        when (t) {
            is CommentPostResult.Remote -> handlePostCommentRemoteResult(t.result)
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    internal fun handleReportUpdateOnNext(t: ReportUpdateResult) {
        LogUtils.logInfo(logTag, "reportUpdate onNext $t")
        // Submit and undo both land here; subtypes other than Remote are logged and ignored.
        when (t) {
            is ReportUpdateResult.Remote -> handleReportUpdateRemoteResult(t.result)
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    internal fun handleExpenseListForReportOnNext(t: ExpenseListForReportResult) {
        LogUtils.logInfo(logTag, "expenseListForReport onNext $t")
        // Only remote results are handled; other subtypes leave the expense list and its labels
        // untouched.
        when (t) {
            is ExpenseListForReportResult.Remote -> handleExpenseListForReportRemoteResult(t.result)
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    /**
     * A local result only raises the loading flag or publishes data; it never lowers the flag,
     * which is left to the remote result, onError or onComplete.
     */
    private fun handleReportByIdLocalResult(result: Result<ReportRoom>) {
        if (result is Result.Loading) {
            _operationReportByIdLoading.value = true
        } else if (result is Result.Success) {
            val repRoomItem = result.data
            val repUiItem = Converter.convertRepRoomItemToRepViewUi(repRoomItem)
            _liveReportData.value = repUiItem
        }
    }

    /**
     * Any non-Loading result ends the operation, so the flag drops before the failure or success
     * branch runs.
     */
    private fun handleReportByIdRemoteResult(result: NetworkResult<ResponseReportByIdSuccess, ResponseMessageOnlyFailure>) {
        if (result is NetworkResult.Loading) {
            _operationReportByIdLoading.value = true
        } else {
            _operationReportByIdLoading.value = false
            if (result is NetworkResult.Failure) handleReportByIdRemoteFailure(result)
            else if (result is NetworkResult.Success) handleReportByIdRemoteSuccess(result)
        }
    }

    private fun handleReportHistoryRemoteResult(result: NetworkResult<ResponseReportHistorySuccess, ResponseMessageOnlyFailure>) {
        if (result is NetworkResult.Loading) {
            _operationHistoryForReportLoading.value = true
        } else {
            _operationHistoryForReportLoading.value = false
            if (result is NetworkResult.Failure) handleReportHistoryRemoteFailure(result)
            else if (result is NetworkResult.Success) handleReportHistoryRemoteSuccess(result)
        }
    }

    /**
     * Posting a comment drives the history loading flag, so the history spinner shows while a
     * comment is sent and the main spinner does not.
     */
    private fun handlePostCommentRemoteResult(result: NetworkResult<ResponsePostCommentSuccess, ResponseMessageOnlyFailure>) {
        if (result is NetworkResult.Loading) {
            _operationHistoryForReportLoading.value = true
        } else {
            _operationHistoryForReportLoading.value = false
            if (result is NetworkResult.Failure) handlePostCommentRemoteFailure(result)
            else if (result is NetworkResult.Success) handlePostCommentRemoteSuccess(result)
        }
    }

    private fun handleReportUpdateRemoteResult(result: NetworkResult<ResponseReportUpdateSuccess, ResponseMessageOnlyFailure>) {
        if (result is NetworkResult.Loading) {
            _operationUpdateLoading.value = true
        } else {
            _operationUpdateLoading.value = false
            if (result is NetworkResult.Failure) handleReportUpdateRemoteFailure(result)
            else if (result is NetworkResult.Success) handleReportUpdateRemoteSuccess(result)
        }
    }

    private fun handleExpenseListForReportRemoteResult(result: Result<ResponseExpenseListForReportSuccess>) {
        // A new load hides any previous error label before the spinner comes up.
        if (result is Result.Loading) {
            _shouldShowExpenseListForReportErrorLabel.value = false
            _operationExpenseListForReportLoading.value = true
        } else {
            _operationExpenseListForReportLoading.value = false
            if (result is Result.Failure) handleExpenseListForReportRemoteFailure(result)
            else if (result is Result.Success) handleExpenseListForReportRemoteSuccess(result)
        }
    }

    /**
     * The four remote failure handlers share one path: the server message is passed to
     * FormatHelper.constructError with no arguments and the result goes to handleConstructedError.
     */
    private fun handleReportByIdRemoteFailure(result: NetworkResult.Failure<ResponseMessageOnlyFailure>) {
        val constructedError =
            FormatHelper.constructError(result.error.message, listOf())
        handleConstructedError(constructedError)
    }

    private fun handleReportHistoryRemoteFailure(result: NetworkResult.Failure<ResponseMessageOnlyFailure>) {
        val constructedError =
            FormatHelper.constructError(result.error.message, listOf())
        handleConstructedError(constructedError)
    }

    private fun handlePostCommentRemoteFailure(result: NetworkResult.Failure<ResponseMessageOnlyFailure>) {
        val constructedError =
            FormatHelper.constructError(result.error.message, listOf())
        handleConstructedError(constructedError)
    }

    private fun handleReportUpdateRemoteFailure(result: NetworkResult.Failure<ResponseMessageOnlyFailure>) {
        val constructedError =
            FormatHelper.constructError(result.error.message, listOf())
        handleConstructedError(constructedError)
    }

    private fun handleExpenseListForReportRemoteFailure(result: Result.Failure) {
        // The error label takes its value from noExpenseListForReportResultsFetched before the
        // failure text is reported.
        _shouldShowExpenseListForReportErrorLabel.value = noExpenseListForReportResultsFetched()
        val constructedError =
            FormatHelper.constructError(result.e.message, listOf())
        handleConstructedError(constructedError)
    }

    /**
     * A non-blank text is sent as operationFailure; a blank one falls back to the
     * general_networking_error resource id, so each failure yields exactly one of the two events.
     */
    private fun handleConstructedError(constructedError: String) {
        if (!constructedError.isBlank()) {
            _operationFailure.value = Event(constructedError)
        } else {
            _generalNetworkingError.value = Event(R.string.general_networking_error)
        }
    }

    private fun handleReportByIdRemoteSuccess(
        result: NetworkResult.Success<ResponseReportByIdSuccess>
    ) {
        // The response wrapper can hold no data; that case is reported as a general networking
        // error and the shown report stays as it was.
        val repResponseItem = result.data.data
        if (repResponseItem != null) {
            val repUiItem = Converter.convertRepResponseItemToRepViewUi(repResponseItem)
            _liveReportData.value = repUiItem
        } else {
            _generalNetworkingError.value = Event(R.string.general_networking_error)
        }
    }

    private fun handleReportHistoryRemoteSuccess(
        result: NetworkResult.Success<ResponseReportHistorySuccess>
    ) {
        val repHistoryResponseItem = result.data.data
        if (repHistoryResponseItem != null) {
            // mapNotNull drops history entries the converter returns null for, so the shown list
            // can be shorter than the response; an empty response still publishes an empty list.
            val repHistoryUiItem = repHistoryResponseItem.mapNotNull { item ->
                Converter.convertHistoryResponseItemToHistoryUiItem(item)
            }

            _liveHistoryForReport.value = repHistoryUiItem
        } else {
            _generalNetworkingError.value = Event(R.string.general_networking_error)
        }
    }

    private fun handlePostCommentRemoteSuccess(
        result: NetworkResult.Success<ResponsePostCommentSuccess>
    ) {
        val responseMessage = result.data.message
        // A success without a message counts as a failure and shows the general networking error,
        // not a success message.
        if (responseMessage != null)
            _historySuccessMessage.value = Event(responseMessage)
        else
            _generalNetworkingError.value = Event(R.string.general_networking_error)
    }

    private fun handleReportUpdateRemoteSuccess(
        result: NetworkResult.Success<ResponseReportUpdateSuccess>
    ) {
        val repResponseItem = result.data.data
        if (repResponseItem != null) {
            // The refresh flags are set before the new report is published, so the report list and
            // this viewer are marked for reload after a status change; refreshNeeded and
            // historyRefreshNeeded then consult the viewer flag.
            markDependantListsAsRefreshNeeded()
            val repUiItem = Converter.convertRepResponseItemToRepViewUi(repResponseItem)
            _liveReportData.value = repUiItem
        } else {
            _generalNetworkingError.value = Event(R.string.general_networking_error)
        }
    }

    private fun handleExpenseListForReportRemoteSuccess(
        result: Result.Success<ResponseExpenseListForReportSuccess>
    ) {
        val responseItemList = result.data.data
        if (responseItemList != null) {
            _shouldShowExpenseListForReportErrorLabel.value = false
            // Emptiness is checked on the raw response, before conversion: with 3 response items
            // of which the converter drops 1, the UI gets 2 items and the empty label is false; if
            // it drops all 3, the UI list is empty yet the label stays false.
            _shouldShowExpenseListForReportEmptyLabel.value = responseItemList.isEmpty()
            val uiItemList =
                responseItemList.mapNotNull { Converter.convertExpResponseItemToExpUiItem(it) }
            _liveExpenseListForReport.value = uiItemList
        } else {
            _shouldShowExpenseListForReportErrorLabel.value = noExpenseListForReportResultsFetched()
            _generalNetworkingError.value = Event(R.string.general_networking_error)
        }
    }

//     **************************************
//                    onError
//     **************************************

    internal fun handleReportByIdOnError(e: Throwable) {
        // Each onError handler lowers the flag its operation raised and reports the throwable's
        // localized message, or its toString when there is none.
        LogUtils.logError(logTag, "reportById onError $e")
        _operationReportByIdLoading.value = false
        _operationFailure.value = Event(e.localizedMessage ?: e.toString())
    }

    internal fun handlePostCommentOnError(e: Throwable) {
        LogUtils.logError(logTag, "postComment onError $e")
        _operationHistoryForReportLoading.value = false
        _operationFailure.value = Event(e.localizedMessage ?: e.toString())
    }

    internal fun handleReportHistoryOnError(e: Throwable) {
        LogUtils.logError(logTag, "reportHistory onError $e")
        _operationHistoryForReportLoading.value = false
        _operationFailure.value = Event(e.localizedMessage ?: e.toString())
    }

    internal fun handleReportUpdateOnError(e: Throwable) {
        LogUtils.logError(logTag, "reportUpdate onError $e")
        _operationUpdateLoading.value = false
        _operationFailure.value = Event(e.localizedMessage ?: e.toString())
    }

    internal fun handleExpenseListForReportOnError(e: Throwable) {
        LogUtils.logError(logTag, "expenseListForReport onError $e")
        _operationExpenseListForReportLoading.value = false
        _operationFailure.value = Event(e.localizedMessage ?: e.toString())
    }

//     **************************************
//                   onComplete
//     **************************************

    internal fun handleReportByIdOnComplete() {
        // Completion also lowers the flag, which covers a stream that ends without a terminal
        // Success or Failure emission.
        LogUtils.logInfo(logTag, "reportById onComplete")
        _operationReportByIdLoading.value = false
    }

    internal fun handleReportUpdateOnComplete() {
        LogUtils.logInfo(logTag, "reportUpdate onComplete")
        _operationUpdateLoading.value = false
    }

    internal fun handlePostCommentOnComplete() {
        LogUtils.logInfo(logTag, "postComment onComplete")
        _operationHistoryForReportLoading.value = false
    }

    internal fun handleReportHistoryOnComplete() {
        LogUtils.logInfo(logTag, "reportHistory onComplete")
        _operationHistoryForReportLoading.value = false
    }

    internal fun handleExpenseListForReportOnComplete() {
        LogUtils.logInfo(logTag, "expenseListForReport onComplete")
        _operationExpenseListForReportLoading.value = false
    }

//     **************************************
//          ViewModel util functions
//     **************************************

    private fun markDependantListsAsRefreshNeeded() = wrapLateinitInTryCatch {
        // Both marks are inside one guard, so if the repository is missing neither is set and
        // reinjection is requested.
        reportsRepository.markReportListRefreshNeeded()
        reportsRepository.markReportViewerRefreshNeeded()
    }

//     **************************************
//         ViewModel util functions
//     **************************************

    private fun constructLiveDataForMainLoadingIndicator(): LiveData<Boolean> {
        // The spinner shows while any of the three operations is loading; with report loading
        // false and expense loading true it shows, and it hides only when all three are false.
        // History loading is left out on purpose, since it has its own indicator.
        val mainLoadingIndicatorSources = listOf(
            _operationReportByIdLoading,
            _operationExpenseListForReportLoading,
            _operationUpdateLoading
        )

        val mediator = createMediator(false)
        mainLoadingIndicatorSources.forEach { source ->
            mediator.addSource(source) {
                // Each source change recomputes the value from all three current values rather
                // than from the changed one, so a false from one source cannot hide the spinner
                // while another is still true.
                mediator.value = mainLoadingIndicatorSources.any { liveData ->
                    liveData.value == true
                }
            }
        }

        return mediator
    }

    private fun constructLiveDataForSubmissionContainer(): LiveData<Boolean> {
        val mediator = createMediator(false)

        // The container depends only on the report status, so any newly published report
        // recomputes it.
        mediator.addSource(liveReportData) { reportValue ->
            val reportStatus = reportValue?.status

            mediator.value = shouldShowSubmissionContainerByStatus(reportStatus)
        }

        return mediator
    }

    private fun constructLiveDataForSubmissionWarning(): LiveData<Boolean> {
        val mediator = createMediator(false)

        // Both sources feed the same rule and each reads the other's current value, so the warning
        // is recomputed whichever of the report or the expense list arrives last.
        mediator.addSource(liveExpenseListForReport) { expenseListValue ->
            val reportStatus = liveReportData.value?.status

            mediator.value = shouldShowSubmissionWarningByExpensesAndStatus(
                expenseListValue,
                reportStatus
            )
        }

        mediator.addSource(liveReportData) { reportValue ->
            val reportStatus = reportValue?.status
            val expenseListValue = liveExpenseListForReport.value

            mediator.value = shouldShowSubmissionWarningByExpensesAndStatus(
                expenseListValue,
                reportStatus
            )
        }

        return mediator
    }

    /**
     * Same two-source setup as the warning, so the button reacts to both the report status and the
     * expense list.
     */
    private fun constructLiveDataForSubmissionButton(): LiveData<Boolean> {
        val mediator = createMediator(false)

        mediator.addSource(liveExpenseListForReport) { expenseListValue ->
            val reportStatus = liveReportData.value?.status

            mediator.value = shouldShowSubmissionButtonByExpensesAndStatus(
                expenseListValue,
                reportStatus
            )
        }

        mediator.addSource(liveReportData) { reportValue ->
            val reportStatus = reportValue?.status
            val expenseListValue = liveExpenseListForReport.value

            mediator.value = shouldShowSubmissionButtonByExpensesAndStatus(
                expenseListValue,
                reportStatus
            )
        }

        return mediator
    }

    /**
     * Shown for "draft" and "pending"; any other status, or no report yet, hides it.
     */
    private fun shouldShowSubmissionContainerByStatus(status: String?) =
        status == "draft" || status == "pending"

    /**
     * True only for a loaded but empty list on a draft: an empty list with "draft" gives true,
     * while a list not loaded yet (null) gives false, so no warning flashes before the expenses
     * arrive.
     */
    private fun shouldShowSubmissionWarningByExpensesAndStatus(
        expenseList: List<ExpenseItemUiModel>?,
        status: String?
    ) = expenseList != null && expenseList.isEmpty() && status == "draft"

    /**
     * A draft needs at least one loaded expense, while "pending" shows the button whatever the
     * list holds: "draft" with two expenses gives true, "draft" with none gives false, and
     * "pending" with a null list gives true.
     */
    private fun shouldShowSubmissionButtonByExpensesAndStatus(
        expenseList: List<ExpenseItemUiModel>?,
        status: String?
    ) = (expenseList != null && expenseList.isNotEmpty() && status == "draft") || status == "pending"

    private fun noExpenseListForReportResultsFetched() = false

//     **************************************
//           Categorization methods
//     **************************************

    private fun groupExpenseListByCategories(categoryList: List<CategoryItemUiModel>): Map<Long?, List<ExpenseItemUiModel>>? {
        // Reads the current expense list, so null comes back until the list has loaded; an empty
        // list yields an empty map.
        return liveExpenseListForReport.value
            ?.sortedBy { expenseItem ->
                val sortingId = expenseItem.categoryId
                // Sorting is by the matched category's name; expenses with no category id or no
                // matching category get a null key, which sorts before any name, so their group
                // comes first.
                val element = categoryList.firstOrNull { sortingId != null && it.id == sortingId }
                element?.name
            }
            ?.groupBy { it.categoryId }
    }

    /**
     * Clearing only touches the list the first time it is used, since the list is created lazily.
     */
    private fun clearPreviousCommentErrorCodes() = _reportCommentErrorIds.clear()

    private fun handleReportCommentValidationError(errorCode: Int) {
        // 830 maps to the too-long message and 831 to the empty one; any other code is ignored.
        when (errorCode) {
            830 -> _reportCommentErrorIds.add(R.string.error_rv_too_long_comment)
            831 -> _reportCommentErrorIds.add(R.string.error_rv_empty_comment)
        }
    }

//     **************************************
//                Util functions
//     **************************************

    private fun wrapLateinitInTryCatch(operation: () -> Unit) {
        try {
            operation.invoke()
        } catch (notInitialized: UninitializedPropertyAccessException) {
            // Only a missing lateinit property is caught; any other exception thrown by the
            // operation still propagates to the caller.
            _reinjectionNeeded.value = Event(Unit)
        }
    }

    private fun constructCategorizedExpenseList(
        categoryList: List<CategoryItemUiModel>,
        groupedList: Map<Long?, List<ExpenseItemUiModel>>
    ): List<ForCategorization> {
        // Produces a mixed list of CategoryExpenseItemUiModel headers and expense items, in the
        // group order given by groupExpenseListByCategories.
        val resultList = ArrayList<ForCategorization>()

        groupedList.forEach { (categoryId, expenseList) ->
            val category = categoryList.firstOrNull {
                // A null key never matches, so the group of uncategorized expenses gets no header.
                categoryId != null && it.id == categoryId
            }

            if (category != null) {
                // Expenses without a base amount count as zero; a category whose expenses are 10.5
                // and null sums to 10.5.
                val expenseSum = expenseList.fold(0f) { acc, expense -> acc + (expense.baseAmount ?: 0f) }

                resultList.add(
                    CategoryExpenseItemUiModel(
                        category.id,
                        expenseSum,
                        category.name,
                        category.color
                    )
                )
            }

            // Expenses are added after their header, or alone when no category matched, ordered by
            // date from highest to lowest.
            expenseList
                .sortedByDescending { it.date }
                .forEach { expense -> resultList.add(expense) }
        }

        return resultList
    }
}
