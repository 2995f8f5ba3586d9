/*
 * Backs the add/edit expense screen: it loads an existing expense or report, validates form input,
 * and submits create, edit or delete requests. Each public entry point runs its work inside
 * wrapLateinitInTryCatch and hands it to a one-shot request or loader object built with this view
 * model. Results come back through the internal handle*OnNext, handle*OnError and
 * handle*OnComplete methods. Those methods update the per-operation loading flags, the shared file
 * and snapshot state, and the one-time LiveData events the screen observes. Validation codes are
 * turned into per-field lists of string resource ids, which are cleared before every submit and
 * read when the failure event fires.
 */
package com.velvetro.metaexpensify.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.other.Result
import com.velvetro.metaexpensify.data.model.result.ExpenseByIdResult
import com.velvetro.metaexpensify.data.model.result.ExpenseDeleteResult
import com.velvetro.metaexpensify.data.model.result.ExpenseEditResult
import com.velvetro.metaexpensify.data.model.result.ExpenseStoreResult
import com.velvetro.metaexpensify.data.model.result.ReportByIdResult
import com.velvetro.metaexpensify.data.model.result.ReportEditableListResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseByIdSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseDeleteSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseItem
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseStoreSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseUpdateSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportByIdSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportListSuccess
import com.velvetro.metaexpensify.data.model.room.ExpenseRoom
import com.velvetro.metaexpensify.data.model.room.ReportRoom
import com.velvetro.metaexpensify.data.model.ui.ExpenseAddEditUiModel
import com.velvetro.metaexpensify.data.model.ui.ReportItemUiModel
import com.velvetro.metaexpensify.data.repository.ExpensesRepository
import com.velvetro.metaexpensify.data.repository.ReportsRepository
import com.velvetro.metaexpensify.service.EventTracker
import com.velvetro.metaexpensify.util.Converter
import com.velvetro.metaexpensify.util.Event
import com.velvetro.metaexpensify.util.FormatHelper
import com.velvetro.metaexpensify.util.LogUtils
import com.velvetro.metaexpensify.util.Validator
import com.velvetro.metaexpensify.util.ext.createMediator

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

/**
 * Dependencies are field-injected after construction rather than passed in, so every access to
 * them goes through wrapLateinitInTryCatch.
 */
class ExpenseAddEditVM : ViewModel() {
    /**
     * Taken from the runtime class, so every log line from this view model carries its simple
     * class name.
     */
    private val logTag = this::class.java.simpleName

    /**
     * Until injection runs, reading any of these lateinit fields throws
     * UninitializedPropertyAccessException, which wrapLateinitInTryCatch turns into a reinjection
     * event.
     */
    @Inject
    lateinit var expensesRepository: ExpensesRepository
    @Inject
    lateinit var reportsRepository: ReportsRepository
    @Inject
    lateinit var eventTracker: EventTracker

    /**
     * Posted only by wrapLateinitInTryCatch, when an operation touched one of the injected fields
     * before it was set.
     */
    private val _reinjectionNeeded: MutableLiveData<Event<Unit>> = MutableLiveData()
    val reinjectionNeeded: LiveData<Event<Unit>> get() = _reinjectionNeeded

    /**
     * Loading state is kept per operation kind so that one operation finishing cannot hide another
     * one's progress. Store, edit and delete all share this CRUD flag.
     */
    private val _operationCrudLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    private val _operationEditableReportsLoading: MutableLiveData<Boolean> =
        MutableLiveData(false)
    private val _operationReportByIdLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    private val _operationExpenseByIdLoading: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Property initializers run top to bottom, so this must stay below the four loading flags. If
     * it moved above them, the builder would read them while they are still null.
     */
    val shouldShowMainLoadingIndicator: LiveData<Boolean> =
        constructLiveDataForMainLoadingIndicator()

    /**
     * Each list holds string resource ids for one input field. They are filled by
     * handleExpenseAddEditValidationError and emptied by clearPreviousAddEditErrorCodes before
     * each add or edit submit.
     */
    private val _expenseAddEditTitleErrorIds: ArrayList<Int> by lazy { arrayListOf<Int>() }
    private val _expenseAddEditCategoryErrorIds: ArrayList<Int> by lazy { arrayListOf<Int>() }
    private val _expenseAddEditAmountErrorIds: ArrayList<Int> by lazy { arrayListOf<Int>() }
    private val _expenseAddEditFileErrorIds: ArrayList<Int> by lazy { arrayListOf<Int>() }
    private val _expenseAddEditReportNameErrorIds: ArrayList<Int> by lazy { arrayListOf<Int>() }
    private val _expenseAddEditDescriptionErrorIds: ArrayList<Int> by lazy { arrayListOf<Int>() }

    /**
     * These getters return the same list objects, not copies, so a reader always sees the result
     * of the latest validation run.
     */
    val expenseAddEditTitleErrorIds: List<Int> get() = _expenseAddEditTitleErrorIds
    val expenseAddEditCategoryErrorIds: List<Int> get() = _expenseAddEditCategoryErrorIds
    val expenseAddEditAmountErrorIds: List<Int> get() = _expenseAddEditAmountErrorIds
    val expenseAddEditFileErrorIds: List<Int> get() = _expenseAddEditFileErrorIds
    val expenseAddEditReportNameErrorIds: List<Int> get() = _expenseAddEditReportNameErrorIds
    val expenseAddEditDescriptionErrorIds: List<Int> get() = _expenseAddEditDescriptionErrorIds

    /**
     * Fired once per rejected submit, after all error ids have been added, so an observer can read
     * every field list when it receives this event.
     */
    private val _expenseAddEditValidationFailure: MutableLiveData<Event<Unit>> =
        MutableLiveData()
    private val _expenseCrudOperationSuccess: MutableLiveData<Event<Unit>> = MutableLiveData()
    /**
     * Carries a message string, while generalNetworkingError carries a string resource id;
     * handleConstructedError and the onError handlers choose which one to post.
     */
    private val _operationFailure: MutableLiveData<Event<String>> = MutableLiveData()
    private val _generalValidationError: MutableLiveData<Event<Int>> = MutableLiveData()
    private val _generalNetworkingError: MutableLiveData<Event<Int>> = MutableLiveData()

    val expenseAddEditValidationFailure: LiveData<Event<Unit>>
        get() = _expenseAddEditValidationFailure

    val expenseCrudOperationSuccess: LiveData<Event<Unit>>
        get() = _expenseCrudOperationSuccess

    val operationFailure: LiveData<Event<String>>
        get() = _operationFailure

    val generalValidationError: LiveData<Event<Int>>
        get() = _generalValidationError

    val generalNetworkingError: LiveData<Event<Int>>
        get() = _generalNetworkingError

    /**
     * Has no initial value, so it stays null until an expense is loaded; it is then set from the
     * converted expense's readOnly flag.
     */
    private val _readOnly: MutableLiveData<Boolean> = MutableLiveData()
    val readOnly: LiveData<Boolean>
        get() = _readOnly

    internal val compositeDisposable = CompositeDisposable()

    /**
     * Form state written from outside; of these, only currentReportIndex is read here, by
     * isNewReport during validation.
     */
    var currentTitle: String? = null
    var currentCurrencyIndex: Int? = null
    var currentCategoryIndex: Int? = null
    var currentReportIndex: Int? = null
    var currentDescription: String? = null
    var currentReportName: String? = null
    var currentAmount: String? = null
    var currentDate: String? = null

    /**
     * Set by loadExpenseData, by chosenFileUriChanged, and by both expense-by-id success paths, so
     * the most recent writer wins.
     */
    private var _chosenFileUri: String? = null
    private var _chosenFileExtension: String? = null
    /**
     * Set to true by attachmentClearanceRequested and set back to false when chosenFileUriChanged
     * receives a non-null uri or extension.
     */
    internal var _deleteAttachment: Boolean = false

    val chosenFileUri: String?
        get() = _chosenFileUri
    val chosenFileExtension: String?
        get() = _chosenFileExtension

    /**
     * Holds the expense as it was loaded, before any user edits. It is set either from a caller's
     * model or from the local or remote by-id results.
     */
    private val _liveExpenseBeforeChanges: MutableLiveData<ExpenseAddEditUiModel?> =
        MutableLiveData()
    val liveExpenseBeforeChanges: LiveData<ExpenseAddEditUiModel?>
        get() = _liveExpenseBeforeChanges

    /**
     * These fetch-started flags are only ever set to true, before the fetch begins, so a caller
     * can check them to avoid starting the same fetch twice.
     */
    private var _dataFetchStarted: Boolean = false
    val dataFetchStarted: Boolean
        get() = _dataFetchStarted

    private var _editableReportsFetchStarted: Boolean = false
    val editableReportsFetchStarted: Boolean
        get() = _editableReportsFetchStarted

    private var _reportByIdFetchStarted: Boolean = false
    val reportByIdFetchStarted: Boolean
        get() = _reportByIdFetchStarted

    /**
     * Replaced as a whole list on every successful editable-reports response.
     */
    private val _liveEditableReports: MutableLiveData<List<ReportItemUiModel>> = MutableLiveData()
    val liveEditableReports: LiveData<List<ReportItemUiModel>> get() = _liveEditableReports

    /**
     * Filled from either the local or the remote report-by-id result; a null name leaves it
     * unchanged.
     */
    private val _liveNonPendingReportName: MutableLiveData<String> = MutableLiveData()
    val liveNonPendingReportName: LiveData<String> get() = _liveNonPendingReportName

    /**
     * Clearing the composite disposes whatever it holds, so no stream callbacks reach this view
     * model after it is gone.
     */
    override fun onCleared() {
        compositeDisposable.clear()
        LogUtils.logInfo(logTag, "ExpenseAddEditVM cleared.")
        super.onCleared()
    }

    /**
     * The started flag is set before the try, so it reads true even when the call ends in a
     * reinjection event instead of a fetch.
     */
    fun loadExpenseDataForId(id: Long) {
        _dataFetchStarted = true
        wrapLateinitInTryCatch {
            loadExpenseDataForIdOperation(id)
        }
    }

    fun loadEditableReports() {
        _editableReportsFetchStarted = true
        wrapLateinitInTryCatch {
            loadEditableReportsOperation()
        }
    }

    /**
     * Only ids of 1 or more start a fetch. For example, null, 0 or -1 is logged and neither the
     * flag nor a request is touched.
     */
    fun getReportForId(reportId: Long?) {
        if (reportId != null && reportId >= 1) {
            _reportByIdFetchStarted = true
            wrapLateinitInTryCatch {
                getReportForIdOperation(reportId)
            }
        } else {
            LogUtils.logError(logTag, "Can't get report for id $reportId")
        }
    }

    /**
     * Falls back to false when the repository is not injected, because the local default is
     * returned unchanged.
     */
    fun isFirstExpense(): Boolean {
        var isFirstExpense = false
        wrapLateinitInTryCatch {
            isFirstExpense = expensesRepository.isFirstExpense()
        }
        return isFirstExpense
    }

    /**
     * Marks data as started without any fetch. It stores a copy(), so later reassigning properties
     * on the caller's instance does not alter the snapshot.
     */
    fun loadExpenseData(expense: ExpenseAddEditUiModel) {
        _dataFetchStarted = true
        _chosenFileUri = expense.fileUriString
        _chosenFileExtension = expense.fileExtension
        _liveExpenseBeforeChanges.value = expense.copy()
    }

    /**
     * Validation runs on every attempt, and the request is sent only when no codes come back. For
     * example, codes 819 and 825 each add one id, to the title and amount lists, and then a single
     * failure event is fired.
     */
    fun expenseAdditionRequested(context: Context, model: ExpenseAddEditUiModel) {
        clearPreviousAddEditErrorCodes()
        val errorCodes = Validator.validateExpenseAddEditModel(
            context, model, isNewReport()
        )
        if (errorCodes.isEmpty()) {
            wrapLateinitInTryCatch {
                expenseAdditionRequestedOperation(context, model)
            }
        } else {
            errorCodes.forEach {
                handleExpenseAddEditValidationError(it)
            }
            _expenseAddEditValidationFailure.value = Event(Unit)
        }
    }

    /**
     * Follows the same flow as expenseAdditionRequested, except that a clean model is sent as an
     * edit of expenseId.
     */
    fun expenseEditRequested(context: Context, expenseId: Long, model: ExpenseAddEditUiModel) {
        clearPreviousAddEditErrorCodes()
        val errorCodes = Validator.validateExpenseAddEditModel(
            context, model, isNewReport()
        )
        if (errorCodes.isEmpty()) {
            wrapLateinitInTryCatch {
                expenseEditRequestedOperation(context, expenseId, model)
            }
        } else {
            errorCodes.forEach {
                handleExpenseAddEditValidationError(it)
            }
            _expenseAddEditValidationFailure.value = Event(Unit)
        }
    }

    /**
     * Deletion skips validation and goes straight to the request.
     */
    fun expenseDeletionRequested(expenseId: Long) {
        wrapLateinitInTryCatch {
            expenseDeletionRequestedOperation(expenseId)
        }
    }

    /**
     * Each line builds a one-shot object bound to this view model and invokes it at once; they are
     * only reached through wrapLateinitInTryCatch.
     */
    private fun loadExpenseDataForIdOperation(id: Long) = ExpenseByIdLoader(this, id)()
    private fun loadEditableReportsOperation() = EditableReportsLoader(this)()
    private fun getReportForIdOperation(reportId: Long) = ReportByIdRequest(this, reportId)()
    private fun expenseAdditionRequestedOperation(context: Context, model: ExpenseAddEditUiModel) =
        ExpenseAdditionRequest(this, context, model)()
    private fun expenseEditRequestedOperation(context: Context, expenseId: Long, model: ExpenseAddEditUiModel) =
        ExpenseEditRequest(this, context, expenseId, model)()
    private fun expenseDeletionRequestedOperation(expenseId: Long) = ExpenseDeletionRequest(this, expenseId)()

    /**
     * Any non-null value counts as a new choice and cancels a pending clear request. For example,
     * (null, null) after attachmentClearanceRequested leaves the delete flag true but empties both
     * file fields.
     */
    fun chosenFileUriChanged(uriString: String?, ext: String?) {
        if (uriString != null || ext != null) {
            _deleteAttachment = false
        }
        _chosenFileUri = uriString
        _chosenFileExtension = ext
    }

    fun attachmentClearanceRequested() {
        _deleteAttachment = true
    }

    /**
     * Returns null either when the repository has no id or when it is not injected; callers cannot
     * tell the two apart.
     */
    fun getLastPendingReportId(): Long? {
        var lastPendingReportId: Long? = null
        wrapLateinitInTryCatch {
            lastPendingReportId = reportsRepository.getLastPendingReportId()
        }
        return lastPendingReportId
    }

    /**
     * On every change the mediator recomputes an OR over all four flags instead of using the
     * changed value. For example, CRUD going false while editable reports is still true keeps the
     * indicator true.
     */
    private fun constructLiveDataForMainLoadingIndicator(): LiveData<Boolean> {
        val loadingLiveDataList = listOf(
            _operationCrudLoading,
            _operationEditableReportsLoading,
            _operationReportByIdLoading,
            _operationExpenseByIdLoading
        )
        val mediator: MediatorLiveData<Boolean> = createMediator(false)
        loadingLiveDataList.forEach { source ->
            mediator.addSource(source, Observer<Boolean> {
                // The indicator stays visible while any operation is still loading
                mediator.value = loadingLiveDataList.any { liveData -> liveData.value == true }
            })
        }
        return mediator
    }

    /**
     * Called only with a report id from a successful store or edit response.
     */
    private fun saveLastPendingReportId(idToSave: Long) {
        wrapLateinitInTryCatch {
            reportsRepository.saveLastPendingReportId(idToSave)
        }
    }

    /**
     * Category and report id come from the server response and are turned into strings, keeping
     * null as null. The attachment value is the file extension from the local UI model.
     */
    private fun trackExpenseCreation(
        expenseResponse: ResponseExpenseItem,
        expenseUi: ExpenseAddEditUiModel
    ) {
        val category = expenseResponse.categoryId?.toString()
        val attachment = expenseUi.fileExtension
        val attachmentToReport = expenseResponse.reportId?.toString()
        val description = expenseResponse.description
        wrapLateinitInTryCatch {
            eventTracker.trackExpenseCreation(category, attachment, attachmentToReport, description)
        }
    }

    /**
     * Builds the same four values as trackExpenseCreation but reports them as an update.
     */
    private fun trackExpenseEdit(
        expenseResponse: ResponseExpenseItem,
        expenseUi: ExpenseAddEditUiModel
    ) {
        val category = expenseResponse.categoryId?.toString()
        val attachment = expenseUi.fileExtension
        val attachmentToReport = expenseResponse.reportId?.toString()
        val description = expenseResponse.description
        wrapLateinitInTryCatch {
            eventTracker.trackExpenseUpdate(category, attachment, attachmentToReport, description)
        }
    }

    private fun trackExpenseDeletion() {
        wrapLateinitInTryCatch {
            eventTracker.trackExpenseDeletion()
        }
    }

    /**
     * A reportId of -1 together with a non-null name is treated as an expense that created a new
     * report; any other combination is only logged.
     */
    private fun trackReportCreation(expenseUi: ExpenseAddEditUiModel) {
        if (expenseUi.reportId == -1L && expenseUi.reportName != null) {
            wrapLateinitInTryCatch {
                eventTracker.trackReportCreation(expenseUi.reportName)
            }
        } else {
            LogUtils.logInfo(logTag, "No report creation / empty name, no need to track anything")
        }
    }

    /**
     * Reports true only when the report selector is at index 1; a null index gives false.
     */
    private fun isNewReport(): Boolean {
        return currentReportIndex == 1
    }

    /**
     * Routes a result by its source; any subclass other than Local or Remote is only logged.
     */
    internal fun handleExpenseByIdOnNext(t: ExpenseByIdResult) {
        LogUtils.logInfo(logTag, "expenseById onNext $t")
        when (t) {
            is ExpenseByIdResult.Local -> handleExpenseByIdLocalResult(t.result)
            is ExpenseByIdResult.Remote -> handleExpenseByIdRemoteResult(t.result)
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    /**
     * Store, edit and delete results are handled only when they come from Remote.
     */
    internal fun handleExpenseStoreOnNext(t: ExpenseStoreResult, uiModel: ExpenseAddEditUiModel) {
        LogUtils.logInfo(logTag, "expenseStore onNext $t")
        when (t) {
            is ExpenseStoreResult.Remote -> handleExpenseStoreRemoteResult(t.result, uiModel)
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    internal fun handleExpenseEditOnNext(t: ExpenseEditResult, uiModel: ExpenseAddEditUiModel) {
        LogUtils.logInfo(logTag, "expenseEdit onNext $t")
        when (t) {
            is ExpenseEditResult.Remote -> handleExpenseEditRemoteResult(t.result, uiModel)
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    internal fun handleExpenseDeleteOnNext(t: ExpenseDeleteResult) {
        LogUtils.logInfo(logTag, "expenseDelete onNext $t")
        when (t) {
            is ExpenseDeleteResult.Remote -> handleExpenseDeleteRemoteResult(t.result)
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    internal fun handleEditableReportsOnNext(t: ReportEditableListResult) {
        LogUtils.logInfo(logTag, "reportPending onNext $t")
        when (t) {
            is ReportEditableListResult.Remote -> handleEditableReportsRemoteResult(t.result)
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    /**
     * Both Local and Remote results can update the report name, so whichever arrives last sets the
     * value.
     */
    internal fun handleReportByIdOnNext(t: ReportByIdResult) {
        LogUtils.logInfo(logTag, "reportById onNext $t")
        when (t) {
            is ReportByIdResult.Local -> handleReportByIdLocalResult(t.result)
            is ReportByIdResult.Remote -> handleReportByIdRemoteResult(t.result)
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    /**
     * Only Success has an effect. A null name is logged without any message to the user, and other
     * states are ignored.
     */
    private fun handleReportByIdLocalResult(result: Result<ReportRoom>) {
        if (result is Result.Success) {
            result.data.name?.let {
                LogUtils.logInfo(logTag, "Local non-pending name: $it")
                _liveNonPendingReportName.value = it
            } ?: run {
                LogUtils.logError(logTag, "Local non-pending name is null")
            }
        }
    }

    /**
     * A failure is reported through handleConstructedError, and a success without a name posts the
     * generic networking error. No loading flag is changed on this path.
     */
    private fun handleReportByIdRemoteResult(
        result: NetworkResult<ResponseReportByIdSuccess, ResponseMessageOnlyFailure>
    ) {
        when (result) {
            is NetworkResult.Failure -> {
                handleConstructedError(
                    FormatHelper.constructError(
                        result.error.message, emptyList()
                    )
                )
            }
            is NetworkResult.Success -> {
                result.data.data?.name?.let {
                    _liveNonPendingReportName.value = it
                } ?: run {
                    _generalNetworkingError.value = Event(R.string.general_networking_error)
                }
            }
            else -> {}
        }
    }

    /**
     * Loading turns the flag on, but Success does not turn it off; the flag is cleared by the
     * remote result, onError or onComplete. File fields and readOnly are set before the snapshot
     * because setting the snapshot notifies its observers, which can then read them.
     */
    private fun handleExpenseByIdLocalResult(result: Result<ExpenseRoom>) {
        when (result) {
            is Result.Loading -> {
                _operationExpenseByIdLoading.value = true
            }
            is Result.Success -> {
                result.data.let {
                    val convertedExpense = Converter.convertExpRoomToExpAddEditUi(it)
                    _chosenFileUri = convertedExpense.fileUriString
                    _chosenFileExtension = convertedExpense.fileExtension
                    _readOnly.value = convertedExpense.readOnly
                    _liveExpenseBeforeChanges.value = convertedExpense
                }
            }
            else -> {}
        }
    }

    /**
     * Any state other than Loading first clears the flag and then branches, so a finished call
     * never leaves the indicator stuck on.
     */
    private fun handleExpenseByIdRemoteResult(
        result: NetworkResult<ResponseExpenseByIdSuccess, ResponseMessageOnlyFailure>
    ) {
        if (result is NetworkResult.Loading) {
            _operationExpenseByIdLoading.value = true
        } else {
            _operationExpenseByIdLoading.value = false
            when (result) {
                is NetworkResult.Failure -> {
                    handleExpenseByIdRemoteFailure(result)
                }
                is NetworkResult.Success -> {
                    handleExpenseByIdRemoteSuccess(result)
                }
                else -> {}
            }
        }
    }

    private fun handleExpenseByIdRemoteFailure(result: NetworkResult.Failure<ResponseMessageOnlyFailure>) {
        handleConstructedError(
            FormatHelper.constructError(result.error.message, emptyList())
        )
    }

    /**
     * A success whose payload is null is treated as the generic networking error rather than as an
     * empty expense.
     */
    private fun handleExpenseByIdRemoteSuccess(result: NetworkResult.Success<ResponseExpenseByIdSuccess>) {
        result.data.data?.let {
            val convertedExpense = Converter.convertExpResponseItemToExpAddEditUi(it)
            _chosenFileUri = convertedExpense.fileUriString
            _chosenFileExtension = convertedExpense.fileExtension
            _readOnly.value = convertedExpense.readOnly
            _liveExpenseBeforeChanges.value = convertedExpense
        } ?: run {
            _generalNetworkingError.value = Event(R.string.general_networking_error)
        }
    }

    /**
     * Uses the same Loading-then-clear pattern as the expense-by-id handler, but on the shared
     * CRUD flag.
     */
    private fun handleExpenseStoreRemoteResult(
        result: NetworkResult<ResponseExpenseStoreSuccess, ResponseMessageOnlyFailure>,
        localExpense: ExpenseAddEditUiModel
    ) {
        if (result is NetworkResult.Loading) {
            _operationCrudLoading.value = true
        } else {
            _operationCrudLoading.value = false
            when (result) {
                is NetworkResult.Failure -> {
                    handleExpenseStoreRemoteFailure(result)
                }
                is NetworkResult.Success -> {
                    handleExpenseStoreRemoteSuccess(result, localExpense)
                }
                else -> {}
            }
        }
    }

    private fun handleExpenseStoreRemoteFailure(result: NetworkResult.Failure<ResponseMessageOnlyFailure>) {
        handleConstructedError(
            FormatHelper.constructError(result.error.message, emptyList())
        )
    }

    /**
     * Bookkeeping runs before the success event: clearing the first-expense flag, tracking,
     * marking lists stale, and saving the report id. This way any observer that reacts to success
     * sees it already done. A null reportId skips only the save.
     */
    private fun handleExpenseStoreRemoteSuccess(
        result: NetworkResult.Success<ResponseExpenseStoreSuccess>, localExpense: ExpenseAddEditUiModel
    ) {
        result.data.data?.let { response ->
            wrapLateinitInTryCatch {
                expensesRepository.setFirstExpenseFlagToFalse()
            }
            trackExpenseCreation(response, localExpense)
            trackReportCreation(localExpense)
            markDependantListsAsRefreshNeeded()
            response.reportId?.run {
                saveLastPendingReportId(this)
            }
            _expenseCrudOperationSuccess.value = Event(Unit)
        } ?: run {
            _generalNetworkingError.value = Event(R.string.general_networking_error)
        }
    }

    private fun handleExpenseEditRemoteResult(
        result: NetworkResult<ResponseExpenseUpdateSuccess, ResponseMessageOnlyFailure>,
        localExpense: ExpenseAddEditUiModel
    ) {
        if (result is NetworkResult.Loading) {
            _operationCrudLoading.value = true
        } else {
            _operationCrudLoading.value = false
            when (result) {
                is NetworkResult.Failure -> {
                    handleExpenseEditRemoteFailure(result)
                }
                is NetworkResult.Success -> {
                    handleExpenseEditRemoteSuccess(result, localExpense)
                }
                else -> {}
            }
        }
    }

    private fun handleExpenseEditRemoteFailure(result: NetworkResult.Failure<ResponseMessageOnlyFailure>) {
        handleConstructedError(
            FormatHelper.constructError(result.error.message, emptyList())
        )
    }

    /**
     * Mirrors creation, including clearing the first-expense flag and tracking a new report, but
     * tracks an update instead.
     */
    private fun handleExpenseEditRemoteSuccess(
        result: NetworkResult.Success<ResponseExpenseUpdateSuccess>, localExpense: ExpenseAddEditUiModel
    ) {
        result.data.data?.let { response ->
            wrapLateinitInTryCatch {
                expensesRepository.setFirstExpenseFlagToFalse()
            }
            trackExpenseEdit(response, localExpense)
            trackReportCreation(localExpense)
            markDependantListsAsRefreshNeeded()
            response.reportId?.run {
                saveLastPendingReportId(this)
            }
            _expenseCrudOperationSuccess.value = Event(Unit)
        } ?: run {
            _generalNetworkingError.value = Event(R.string.general_networking_error)
        }
    }

    private fun handleExpenseDeleteRemoteResult(
        result: NetworkResult<ResponseExpenseDeleteSuccess, ResponseMessageOnlyFailure>
    ) {
        if (result is NetworkResult.Loading) {
            _operationCrudLoading.value = true
        } else {
            _operationCrudLoading.value = false
            when (result) {
                is NetworkResult.Failure -> {
                    handleExpenseDeleteRemoteFailure(result)
                }
                is NetworkResult.Success -> {
                    handleExpenseDeleteRemoteSuccess(result)
                }
                else -> {}
            }
        }
    }

    private fun handleExpenseDeleteRemoteFailure(result: NetworkResult.Failure<ResponseMessageOnlyFailure>) {
        handleConstructedError(
            FormatHelper.constructError(result.error.message, emptyList())
        )
    }

    /**
     * Only checks that the payload is non-null; deletion tracks, marks lists stale and signals
     * success, and saves no report id.
     */
    private fun handleExpenseDeleteRemoteSuccess(result: NetworkResult.Success<ResponseExpenseDeleteSuccess>) {
        result.data.data?.let {
            trackExpenseDeletion()
            markDependantListsAsRefreshNeeded()
            _expenseCrudOperationSuccess.value = Event(Unit)
        } ?: run {
            _generalNetworkingError.value = Event(R.string.general_networking_error)
        }
    }

    /**
     * This path uses Result rather than NetworkResult, so failures carry an exception instead of a
     * server message.
     */
    private fun handleEditableReportsRemoteResult(
        result: Result<ResponseReportListSuccess>
    ) {
        if (result is Result.Loading) {
            _operationEditableReportsLoading.value = true
        } else {
            _operationEditableReportsLoading.value = false
            when (result) {
                is Result.Failure -> {
                    handleEditableReportsRemoteFailure(result)
                }
                is Result.Success -> {
                    handleEditableReportsRemoteSuccess(result)
                }
                else -> {}
            }
        }
    }

    /**
     * The exception's message may be null and is passed on as it is.
     */
    private fun handleEditableReportsRemoteFailure(result: Result.Failure) {
        handleConstructedError(
            FormatHelper.constructError(result.e.message, emptyList())
        )
    }

    /**
     * Items the converter maps to null are skipped. For example, five items with one null give
     * four UI models, and an empty payload posts an empty list.
     */
    private fun handleEditableReportsRemoteSuccess(result: Result.Success<ResponseReportListSuccess>) {
        result.data.data?.let { responseModels ->
            val uiModels = arrayListOf<ReportItemUiModel>()
            responseModels.forEach {
                Converter.convertRepResponseItemToRepUiItem(it)?.let { it1 -> uiModels.add(it1) }
            }
            _liveEditableReports.value = uiModels
        } ?: run {
            _generalNetworkingError.value = Event(R.string.general_networking_error)
        }
    }

    /**
     * A blank string, whether empty or whitespace only, becomes the generic networking resource;
     * anything else is shown as the message.
     */
    private fun handleConstructedError(constructedError: String) {
        if (constructedError.isBlank()) {
            _generalNetworkingError.value = Event(R.string.general_networking_error)
        } else {
            _operationFailure.value = Event(constructedError)
        }
    }

    /**
     * Each onError handler clears its own loading flag and then posts the exception's localized
     * message, using toString() when that message is null.
     */
    internal fun handleExpenseByIdOnError(e: Throwable) {
        LogUtils.logError(logTag, "expenseById onError $e")
        _operationExpenseByIdLoading.value = false
        _operationFailure.value = Event(e.localizedMessage ?: e.toString())
    }

    internal fun handleExpenseStoreOnError(e: Throwable) {
        LogUtils.logError(logTag, "expenseStore onError $e")
        _operationCrudLoading.value = false
        _operationFailure.value = Event(e.localizedMessage ?: e.toString())
    }

    internal fun handleExpenseEditOnError(e: Throwable) {
        LogUtils.logError(logTag, "expenseEdit onError $e")
        _operationCrudLoading.value = false
        _operationFailure.value = Event(e.localizedMessage ?: e.toString())
    }

    internal fun handleExpenseDeleteOnError(e: Throwable) {
        LogUtils.logError(logTag, "expenseDelete onError $e")
        _operationCrudLoading.value = false
        _operationFailure.value = Event(e.localizedMessage ?: e.toString())
    }

    internal fun handleEditableReportsOnError(e: Throwable) {
        LogUtils.logError(logTag, "reportPending onError $e")
        _operationEditableReportsLoading.value = false
        _operationFailure.value = Event(e.localizedMessage ?: e.toString())
    }

    /**
     * Has no loading flag to clear, unlike the other onError handlers.
     */
    internal fun handleReportByIdOnError(e: Throwable) {
        LogUtils.logError(logTag, "reportById onError $e")
        _operationFailure.value = Event(e.localizedMessage ?: e.toString())
    }

    /**
     * Clears the flag again on completion, so the indicator turns off even if no final result was
     * handled.
     */
    internal fun handleExpenseByIdOnComplete() {
        LogUtils.logInfo(logTag, "expenseById onComplete")
        _operationExpenseByIdLoading.value = false
    }

    internal fun handleExpenseStoreOnComplete() {
        LogUtils.logInfo(logTag, "expenseStore onComplete")
        _operationCrudLoading.value = false
    }

    internal fun handleExpenseEditOnComplete() {
        LogUtils.logInfo(logTag, "expenseEdit onComplete")
        _operationCrudLoading.value = false
    }

    internal fun handleExpenseDeleteOnComplete() {
        LogUtils.logInfo(logTag, "expenseDelete onComplete")
        _operationCrudLoading.value = false
    }

    /**
     * Clears the editable-reports flag and pairs with handleEditableReportsOnNext and
     * handleEditableReportsOnError.
     */
    internal fun handlePendingReportsOnComplete() {
        LogUtils.logInfo(logTag, "reportPending onComplete")
        _operationEditableReportsLoading.value = false
    }

    internal fun handleReportByIdOnComplete() {
        LogUtils.logInfo(logTag, "reportById onComplete")
    }

    /**
     * All three marks share one wrapper. If the expenses repository is not injected, none of them
     * run. If only the reports repository is missing, the expense list is still marked first.
     */
    private fun markDependantListsAsRefreshNeeded() {
        wrapLateinitInTryCatch {
            expensesRepository.markExpenseListRefreshNeeded()
            reportsRepository.markReportListRefreshNeeded()
            reportsRepository.markReportViewerRefreshNeeded()
        }
    }

    /**
     * Runs before each validation so that errors from an earlier submit do not stay next to the
     * fields.
     */
    private fun clearPreviousAddEditErrorCodes() {
        _expenseAddEditTitleErrorIds.clear()
        _expenseAddEditCategoryErrorIds.clear()
        _expenseAddEditAmountErrorIds.clear()
        _expenseAddEditFileErrorIds.clear()
        _expenseAddEditReportNameErrorIds.clear()
        _expenseAddEditDescriptionErrorIds.clear()
    }

    /**
     * Only uninitialized lateinit access is caught; any other exception propagates to the caller.
     * Callers that return a value then return their default.
     */
    private fun wrapLateinitInTryCatch(operation: () -> Unit) {
        try {
            operation()
        } catch (e: UninitializedPropertyAccessException) {
            _reinjectionNeeded.value = Event(Unit)
        }
    }

    // Maps validation error codes from Validator to string resources per input field
    private fun handleExpenseAddEditValidationError(errorCode: Int) {
        // Codes not listed here are ignored. Several codes can land in one list; for example, 821
        // and 822 both add to the amount list if the validator returns both.
        when (errorCode) {
            819 -> {
                _expenseAddEditTitleErrorIds.add(R.string.error_ae_empty_title)
            }
            827 -> {
                _expenseAddEditTitleErrorIds.add(R.string.error_ae_too_long_title)
            }
            820 -> {
                _expenseAddEditCategoryErrorIds.add(R.string.error_ae_empty_category)
            }
            821 -> {
                _expenseAddEditAmountErrorIds.add(R.string.error_ae_empty_amount)
            }
            825 -> {
                _expenseAddEditAmountErrorIds.add(R.string.error_ae_zero_amount)
            }
            826 -> {
                _expenseAddEditAmountErrorIds.add(R.string.error_ae_too_large_amount)
            }
            822 -> {
                _expenseAddEditAmountErrorIds.add(R.string.error_ae_invalid_amount)
            }
            823 -> {
                _expenseAddEditFileErrorIds.add(R.string.error_ae_large_file)
            }
            828 -> {
                _expenseAddEditReportNameErrorIds.add(R.string.error_ae_empty_report_name)
            }
            829 -> {
                _expenseAddEditReportNameErrorIds.add(R.string.error_ae_too_long_report_name)
            }
            824 -> {
                _expenseAddEditDescriptionErrorIds.add(R.string.error_ae_too_long_desc)
            }
        }
    }
}
