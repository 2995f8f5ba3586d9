/*
 * Shows a single report, identified by the reportId navigation argument: its date, totals and
 * status, the expenses grouped by category, the history, a comment box and a status-dependent
 * submit or undo button. Views are driven by LiveData from the fragment-scoped ReportViewerVM, and
 * the avatar comes from the activity-shared UserVM. The category list comes from the
 * activity-shared CategoryVM and is read once per expense-list emission. Call order matters:
 * onAttach injects the view model's dependencies before the first load, onViewCreated wires the
 * toolbar, views and recyclers, and onActivityCreated adds the remaining observers once the view
 * lifecycle exists.
 */
package com.velvetro.metaexpensify.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.other.ThreeColumnHeader
import com.velvetro.metaexpensify.data.model.ui.CategoryExpenseItemUiModel
import com.velvetro.metaexpensify.data.model.ui.CategoryItemUiModel
import com.velvetro.metaexpensify.data.model.ui.ExpenseItemUiModel
import com.velvetro.metaexpensify.data.model.ui.ForCategorization
import com.velvetro.metaexpensify.data.model.ui.ReportHistoryItemUiModel
import com.velvetro.metaexpensify.data.model.ui.ReportViewerUiModel
import com.velvetro.metaexpensify.util.FormatHelper
import com.velvetro.metaexpensify.util.LogUtils
import com.velvetro.metaexpensify.util.RecyclerHelper
import com.velvetro.metaexpensify.util.ext.addOnItemClickListener
import com.velvetro.metaexpensify.util.ext.changeVisibility
import com.velvetro.metaexpensify.util.ext.navigateTo
import com.velvetro.metaexpensify.util.ext.getReportsComponent
import com.velvetro.metaexpensify.util.ext.setupSnackbar
import com.velvetro.metaexpensify.util.ext.setupStrSnackbar
import com.velvetro.metaexpensify.util.ext.showErrors
import com.velvetro.metaexpensify.util.ext.showSnackbar
import com.velvetro.metaexpensify.view.recycler.CategorizedExpenseAdapter
import com.velvetro.metaexpensify.view.recycler.DefaultItemVH
import com.velvetro.metaexpensify.view.recycler.HistoryAdapter
import com.velvetro.metaexpensify.view.recycler.OnItemWithIdClickListener
import com.velvetro.metaexpensify.viewmodel.CategoryVM
import com.velvetro.metaexpensify.viewmodel.ReportViewerVM
import com.velvetro.metaexpensify.viewmodel.UserVM

class ReportViewerFragment : Fragment() {

    /**
     * Tag passed to LogUtils by the expense recycler's click and bind code.
     */
    internal val logTag = javaClass.simpleName

    /**
     * Scoped to this fragment, and its dependencies are supplied through getReportsComponent
     * rather than at construction, so injectViewModel must run before any load.
     */
    internal val reportViewerVM: ReportViewerVM by viewModels()
    private val categoryVM: CategoryVM by activityViewModels()
    private val userVM: UserVM by activityViewModels()

    /**
     * Supplies the reportId used for every load, submit, undo and comment call below.
     */
    private val args: ReportViewerFragmentArgs by navArgs()

    /**
     * Injection comes before the load attempt so the view model can fetch data.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        injectViewModel()
        attemptToLoadReportData()
    }

    /**
     * Runs on every resume, including the return from the expense editor; whether anything reloads
     * is decided by the view model's refresh flags.
     */
    override fun onResume() {
        super.onResume()
        attemptToLoadReportData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_report_viewer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupCoreViews()
    }

    /**
     * Runs after onViewCreated, so viewLifecycleOwner and the view are available to the observers
     * registered here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupObservations()
    }

    private fun setupToolbar() {
        reportViewerVM.liveReportData.observe(viewLifecycleOwner, Observer {
            (activity as AppCompatActivity).supportActionBar?.apply {
                // A report without a name gets the generic viewer title.
                title = it.name ?: getString(R.string.report_viewer_toolbar_title)
            }
        })
    }

    private fun setupObservations() {
        observeErrorMessages()
        setupReportViewerVmRelatedObservations()
        setupUserVmRelatedObservations()
    }

    private fun setupCoreViews() {
        // A second observer on the same LiveData as the toolbar, so each report emission updates
        // both the title and the info and submit views.
        reportViewerVM.liveReportData.observe(viewLifecycleOwner, Observer {
            setupReportInfoRelatedViews(it)
            setupReportSubmissionRelatedViews(it)
        })
        // Disabling the button while an update runs keeps a second submit or undo from being sent
        // before the first finishes.
        reportViewerVM.operationUpdateLoading.observe(viewLifecycleOwner, Observer {
            conditionallyBlockSubmitRelatedViews(it)
        })
        setupCommentButton()
        setupExpenseRecycler()
        setupHistoryRecycler()
    }

    private fun setupReportInfoRelatedViews(report: ReportViewerUiModel) {
        // The date view is hidden when the conversion yields null or blank text.
        val date = FormatHelper.convertFromUTCtoComma(report.created)
        requireView().findViewById<TextView>(R.id.report_viewer_date_tv)?.text = date
        requireView().findViewById<TextView>(R.id.report_viewer_date_tv)
            ?.changeVisibility(!date.isNullOrBlank())
        requireView().findViewById<TextView>(R.id.report_viewer_total_amount_tv)?.text =
            getString(R.string.report_viewer_total_amount, report.totalSum, report.currency)
        requireView().findViewById<TextView>(R.id.report_viewer_total_to_reimburse_tv)?.text =
            getString(R.string.report_viewer_total_to_reimburse, report.totalToReimburse, report.currency)

        // paintStatus receives the mapped display name, not the raw status string.
        val status = FormatHelper.getUiStatusName(report.status)
        requireView().findViewById<TextView>(R.id.report_viewer_status_tv)?.text = status
        FormatHelper.paintStatus(
            requireContext(),
            status,
            requireView().findViewById(R.id.report_viewer_status_tv)
        )

        // Reassigned on every report emission, replacing the previous listener.
        requireView().findViewById<ImageView>(R.id.report_viewer_reimburse_info_iv)?.setOnClickListener {
            view?.showSnackbar(
                getString(R.string.report_viewer_total_to_reimburse_info)
            )
        }
    }

    private fun setupReportSubmissionRelatedViews(report: ReportViewerUiModel) {
        // Example: status "draft" gives the submit action, "pending" the undo action, and any
        // other status gets empty text and a click that does nothing; whether the button is shown
        // at all is set separately by shouldShowSubmissionButton.
        when (report.status) {
            "draft" -> setupSubmitButtonTextAndOnClick(R.string.report_viewer_submit_for_review) {
                reportViewerVM.submitReportForReview(args.reportId)
            }
            "pending" -> setupSubmitButtonTextAndOnClick(R.string.report_viewer_undo_submit) {
                reportViewerVM.undoSubmitReportForReview(args.reportId)
            }
            else -> setupSubmitButtonTextAndOnClick(R.string.util_empty) { }
        }
    }

    private fun conditionallyBlockSubmitRelatedViews(isLoading: Boolean) {
        // Both flags are set so the button looks disabled and also ignores taps while loading.
        requireView().findViewById<Button>(R.id.report_viewer_submit_b).isEnabled = !isLoading
        requireView().findViewById<Button>(R.id.report_viewer_submit_b).isClickable = !isLoading
    }

    private fun setupSubmitButtonTextAndOnClick(stringRes: Int, clickHandler: () -> Unit) {
        requireView().findViewById<Button>(R.id.report_viewer_submit_b)?.apply {
            setText(stringRes)
            // setOnClickListener replaces the earlier handler, so only the action for the latest
            // status stays attached.
            setOnClickListener {
                clickHandler.invoke()
            }
        }
    }

    private fun injectViewModel() {
        // When no component is returned nothing is injected; the reinjectionNeeded observer calls
        // this again later.
        getReportsComponent()?.inject(reportViewerVM)
    }

    private fun attemptToLoadReportData() {
        val reportId = args.reportId
        // The two flags are checked independently, both before loading: loading the report data
        // clears the shared viewer flag that the history reads too.
        val refreshNeeded = reportViewerVM.refreshNeeded()
        val historyRefreshNeeded = reportViewerVM.historyRefreshNeeded()
        // Both flags can be true on the same pass, in which case report data and history are both
        // requested.
        if (refreshNeeded) loadReportData(reportId)
        if (historyRefreshNeeded) loadReportHistory(reportId)
    }

    private fun observeErrorMessages() {
        // Observing operation failure event
        view?.setupStrSnackbar(viewLifecycleOwner, reportViewerVM.operationFailure)
        // Observing general networking error event
        view?.setupSnackbar(viewLifecycleOwner, reportViewerVM.generalNetworkingError)
        // When getContentIfNotHandled yields null the observer returns without touching the
        // comment field.
        reportViewerVM.reportCommentValidationFailure.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled()
                ?: return@Observer
            // The errors shown are whatever reportCommentErrorIds holds when the event arrives,
            // not a payload of the event.
            requireView().findViewById<EditText>(R.id.report_viewer_add_comment_et)?.showErrors(
                reportViewerVM.reportCommentErrorIds
            )
        })
    }

    private fun setupReportViewerVmRelatedObservations() {
        // Reruns injection when the view model signals it through a one-shot event.
        reportViewerVM.reinjectionNeeded.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled() ?: return@Observer
            injectViewModel()
        })
        reportViewerVM.shouldShowMainLoadingIndicator.observe(viewLifecycleOwner, Observer {
            changeMainLoadingIndicatorVisibility(it)
        })
        reportViewerVM.shouldShowSubmissionContainer.observe(viewLifecycleOwner, Observer {
            changeSubmitContainerVisibility(it)
        })
        reportViewerVM.shouldShowSubmissionWarning.observe(viewLifecycleOwner, Observer {
            changeSubmissionWarningVisibility(it)
        })
        reportViewerVM.shouldShowSubmissionButton.observe(viewLifecycleOwner, Observer {
            changeSubmissionButtonVisibility(it)
        })
        reportViewerVM.shouldShowHistoryLoadingIndicator.observe(viewLifecycleOwner, Observer {
            changeHistoryLoadingIndicatorVisibility(it)
        })
        reportViewerVM.liveExpenseListForReport.observe(viewLifecycleOwner, Observer {
            liveExpenseListChanged(it)
        })
        reportViewerVM.liveHistoryForReport.observe(viewLifecycleOwner, Observer {
            liveHistoryForReportChanged(it)
        })
        reportViewerVM.historySuccessMessage.observe(viewLifecycleOwner, Observer {
            // On a success message it shows the snackbar, clears the comment field and reloads
            // history directly, bypassing historyRefreshNeeded.
            it.getContentIfNotHandled()?.apply {
                view?.showSnackbar(this)
                requireView().findViewById<EditText>(R.id.report_viewer_add_comment_et)
                    .setText("")
                reportViewerVM.loadReportHistory(args.reportId)
            }
        })
    }

    private fun liveExpenseListChanged(newItems: List<ExpenseItemUiModel>?) {
        if (newItems != null) {
            // The emitted list itself is not used; the view model rebuilds the grouped list from
            // its own state with the current category value, which is null if categories have not
            // loaded yet.
            replaceItemsForExpenseRecycler(constructCategorizedExpenseList(categoryVM.liveCategoryList.value))
        }
    }

    private fun liveHistoryForReportChanged(newItems: List<ReportHistoryItemUiModel>?) {
        if (newItems != null) {
            replaceItemsForHistoryRecycler(newItems)
        }
    }

    private fun constructCategorizedExpenseList(categories: List<CategoryItemUiModel>?): List<ForCategorization> {
        // A null result becomes an empty list, so the recycler is cleared instead of left stale.
        return reportViewerVM.categorizeExpenseListForReport(categories) ?: listOf()
    }

    private fun changeMainLoadingIndicatorVisibility(isVisible: Boolean) {
        requireView().findViewById<CardView>(R.id.report_viewer_loading_cv)
            ?.changeVisibility(isVisible)
    }

    private fun changeHistoryLoadingIndicatorVisibility(isVisible: Boolean) {
        requireView().findViewById<CardView>(R.id.report_viewer_history_loading_cv)
            ?.changeVisibility(isVisible)
    }

    private fun changeSubmitContainerVisibility(isVisible: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.report_viewer_submit_container)
            ?.changeVisibility(isVisible)
    }

    private fun changeSubmissionWarningVisibility(isVisible: Boolean) {
        requireView().findViewById<TextView>(R.id.report_viewer_submit_tv)
            ?.changeVisibility(isVisible)
    }

    private fun changeSubmissionButtonVisibility(isVisible: Boolean) {
        requireView().findViewById<Button>(R.id.report_viewer_submit_b)
            ?.changeVisibility(isVisible)
    }

    private fun replaceItemsForExpenseRecycler(items: List<ForCategorization>) {
        (requireView().findViewById<RecyclerView>(R.id.report_viewer_expense_rv)?.adapter as CategorizedExpenseAdapter?)?.replaceItems(
            items, false
        )
    }

    private fun replaceItemsForHistoryRecycler(items: List<ReportHistoryItemUiModel>) {
        (requireView().findViewById<RecyclerView>(R.id.report_viewer_history_rv)?.adapter as HistoryAdapter?)?.replaceItems(
            items, false
        )
    }

    private fun setupUserVmRelatedObservations() {
        // A null user passes a null URL to the avatar loader.
        userVM.liveUser.observe(viewLifecycleOwner, Observer {
            showProfileAvatar(it?.profilePhotoUrl)
        })
    }

    private fun showProfileAvatar(profilePhotoUrl: String?) {
        requireView().findViewById<ImageView>(R.id.report_viewer_avatar_iv)?.let {
            // Glide.with(view) ties the image request to that view's lifecycle.
            Glide
                .with(it)
                .load(profilePhotoUrl)
                .centerCrop()
                .into(it)
        }
    }

    private fun loadReportData(reportId: Long) {
        // Report details and its expense list are always requested together.
        reportViewerVM.loadReportDataForId(reportId)
        reportViewerVM.loadExpenseListForReport(reportId)
    }

    private fun loadReportHistory(reportId: Long) {
        reportViewerVM.loadReportHistory(reportId)
    }

    private fun setupCommentButton() {
        // The field's text is sent unchecked, with "" when it is missing; validation failures come
        // back through reportCommentValidationFailure.
        requireView().findViewById<Button>(R.id.report_viewer_add_comment_b)?.setOnClickListener {
            reportViewerVM.postReportComment(
                args.reportId,
                requireView().findViewById<EditText>(R.id.report_viewer_add_comment_et)?.text?.toString()
                    ?: ""
            )
        }
    }

    private fun setupExpenseRecycler() {
        requireView().findViewById<RecyclerView>(R.id.report_viewer_expense_rv)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = createCategorizedExpenseAdapter()
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
            // Taps that report a null id are logged but do not navigate.
            addOnItemClickListener(object : OnItemWithIdClickListener {
                override fun onItemClicked(id: Long?) {
                    LogUtils.logInfo(logTag, "Item $id clicked")
                    id?.apply {
                        navigateToExpenseAddEdit(this)
                    }
                }
            })
        }
    }

    private fun setupHistoryRecycler() {
        requireView().findViewById<RecyclerView>(R.id.report_viewer_history_rv)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = createHistoryAdapter()
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        }
    }

    /**
     * Seeded with the history already held by the view model, so a recreated view shows it before
     * any reload.
     */
    private fun createHistoryAdapter() =
        HistoryAdapter(
            reportViewerVM.liveHistoryForReport.value ?: listOf(),
            { viewHolder: DefaultItemVH, item: Any ->
                if (item is ReportHistoryItemUiModel) {
                    RecyclerHelper.initializeReportHistoryItem(viewHolder, item)
                }
            }
        )

    private fun createCategorizedExpenseAdapter() = CategorizedExpenseAdapter(
        reportViewerVM.categorizeExpenseListForReport(categoryVM.liveCategoryList.value)
            ?: listOf(),
        { viewHolder: DefaultItemVH, item: Any ->
            when (item) {
                is ExpenseItemUiModel -> {
                    RecyclerHelper.initializeExpenseItem(viewHolder, item)
                }
                is CategoryExpenseItemUiModel -> {
                    // Captured at bind time, so it is null when the report has not loaded yet and
                    // the header is first bound with "".
                    val reportCurrency = reportViewerVM.liveReportData.value?.currency
                    RecyclerHelper.initializeCategoryItem(
                        viewHolder, item, reportCurrency ?: "", ThreeColumnHeader(
                            getString(R.string.expense_rv_header_first_column),
                            getString(R.string.expense_rv_categorized_header_second_column),
                            getString(R.string.expense_rv_header_third_column)
                        )
                    )
                    // Re-binds the header once the report currency becomes known or changes. The
                    // observer of the holder's previous header is removed first.
                    viewHolder.removeHeldObserver()
                    // Rebinds only when a non-null currency differs from the value captured at
                    // bind. Example: bound with null, then the report emits "USD", so the header
                    // is rebound with "USD"; a later "USD" emission changes nothing.
                    val observer = Observer<ReportViewerUiModel> {
                        val newCurrency = it.currency
                        if (newCurrency != null && newCurrency != reportCurrency) {
                            RecyclerHelper.initializeCategoryItem(
                                viewHolder, item, newCurrency, ThreeColumnHeader(
                                    getString(R.string.expense_rv_header_first_column),
                                    getString(R.string.expense_rv_categorized_header_second_column),
                                    getString(R.string.expense_rv_header_third_column)
                                )
                            )
                        }
                    }
                    // Registering while the view is started delivers the current value at once,
                    // which the currency comparison turns into a no-op when nothing changed.
                    reportViewerVM.liveReportData.observe(viewLifecycleOwner, observer)
                    // Stored on the holder so its next bind removes this observer; without that,
                    // each rebind of a recycled holder would add another observer writing to the
                    // same views.
                    viewHolder.removeHeldObserver = { reportViewerVM.liveReportData.removeObserver(observer) }
                }
                else -> {
                    // Bind items that are neither expenses nor category headers are only logged
                    // and left unbound.
                    LogUtils.logWarning(logTag, "Can't bind header, unsupported class.")
                }
            }
        })

    private fun navigateToExpenseAddEdit(id: Long) {
        // The view model is notified before navigating, with the tapped expense id passed as the
        // editor's argument.
        reportViewerVM.switchedToEditorScreen()
        navigateTo(
            ReportViewerFragmentDirections.actionReportViewerFragmentToExpenseAddEditFragment(
                id
            )
        )
    }
}
