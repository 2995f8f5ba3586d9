/*
 * Shows a filterable, sortable, paged list of reports whose state lives in a ReportListVM shared
 * with the host activity. On attach the view model is injected and asked whether a refresh is
 * needed, and the same check runs on every resume. Once the view exists, the app bar, the two
 * filter spinners and the recycler pass user actions into the view model: expanding the bar,
 * changing a filter, clicking a header column, scrolling to the bottom. LiveData observers tied to
 * the view lifecycle push loading, empty, error and list state back into the views, and tapping a
 * report opens the report viewer with its id.
 */
package com.velvetro.metaexpensify.view.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.other.ThreeColumnHeader
import com.velvetro.metaexpensify.data.model.ui.ReportItemUiModel
import com.velvetro.metaexpensify.util.LogUtils
import com.velvetro.metaexpensify.util.RecyclerHelper
import com.velvetro.metaexpensify.util.ext.addOnItemClickListener
import com.velvetro.metaexpensify.util.ext.changeVisibility
import com.velvetro.metaexpensify.util.ext.getReportsComponent
import com.velvetro.metaexpensify.util.ext.navigateTo
import com.velvetro.metaexpensify.util.ext.setupSnackbar
import com.velvetro.metaexpensify.util.ext.setupStrSnackbar
import com.velvetro.metaexpensify.view.recycler.AppBarStateChangedListener
import com.velvetro.metaexpensify.view.recycler.OnItemWithIdClickListener
import com.velvetro.metaexpensify.view.recycler.ReportAdapter
import com.velvetro.metaexpensify.viewmodel.ReportListVM

import kotlinx.android.synthetic.main.fragment_report_list.view.*

import java.util.Calendar

class ReportListFragment : Fragment() {
    private val logTag = this::class.java.simpleName

    /**
     * Scoped to the activity, so its state outlives this fragment's view, including the filter
     * positions read back when the spinners are set up.
     */
    internal val reportListVM: ReportListVM by activityViewModels()

    /**
     * Created once per fragment instance and passed to timeFilterChanged on every time-filter
     * selection.
     */
    private val calendar: Calendar = Calendar.getInstance()

    // Life cycle methods ---------------------------------------------------------------------------------------------

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view model is injected before attemptToLoadReportList asks it to refresh. No view
        // exists yet, so a load started here is only shown once the observers in onActivityCreated
        // subscribe and LiveData delivers its latest value.
        injectViewModel()
        attemptToLoadReportList()
    }

    override fun onResume() {
        super.onResume()
        // onResume also follows the first attach, so the load attempt runs twice on first display;
        // refreshNeeded decides whether the second call does anything.
        attemptToLoadReportList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_report_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // These helpers all use requireView(), which throws before onCreateView has returned a
        // view, so they cannot move into onAttach.
        setupCoreViews()
        setupSpinners()
        setupRecycler()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers use viewLifecycleOwner, so they are dropped when the view is destroyed and
        // added again for a new view, without stacking duplicates.
        setupObservations()
    }

    // General setup --------------------------------------------------------------------------------------------------

    private fun setupObservations() {
        setupErrorMessages()
        setupReportListVmRelatedObservations()
    }

    private fun setupErrorMessages() {
        view?.setupStrSnackbar(viewLifecycleOwner, reportListVM.operationFailure)
        view?.setupSnackbar(viewLifecycleOwner, reportListVM.generalNetworkingError)
    }

    private fun setupReportListVmRelatedObservations() {
        reportListVM.reinjectionNeeded.observe(viewLifecycleOwner, Observer {
            // Injection runs only when getContentIfNotHandled returns non-null content.
            it.getContentIfNotHandled()?.let {
                injectViewModel()
            }
        })
        reportListVM.reportListOperationLoading.observe(viewLifecycleOwner, Observer {
            changeLoadingIndicatorVisibility(it)
        })
        reportListVM.liveListIsEmpty.observe(viewLifecycleOwner, Observer {
            emptyListLabelStateChanged(it)
        })
        reportListVM.shouldShowErrorLabel.observe(viewLifecycleOwner, Observer {
            errorLabelStateChanged(it)
        })
        reportListVM.liveReportUiList.observe(viewLifecycleOwner, Observer {
            liveReportListChanged(it)
        })
    }

    private fun changeLoadingIndicatorVisibility(shouldShow: Boolean) {
        requireView().report_list_loading_cv?.changeVisibility(shouldShow)
    }

    /**
     * The empty and error labels are mutually exclusive. Showing either one hides the other, while
     * hiding one leaves the other as it is; errorLabelStateChanged mirrors this.
     */
    private fun emptyListLabelStateChanged(shouldShow: Boolean) {
        if (shouldShow) {
            requireView().report_list_error_tv?.visibility = View.INVISIBLE
            requireView().report_list_empty_tv?.visibility = View.VISIBLE
        } else {
            requireView().report_list_empty_tv?.visibility = View.INVISIBLE
        }
    }

    private fun errorLabelStateChanged(shouldShow: Boolean) {
        if (shouldShow) {
            requireView().report_list_empty_tv?.visibility = View.INVISIBLE
            requireView().report_list_error_tv?.visibility = View.VISIBLE
        } else {
            requireView().report_list_error_tv?.visibility = View.INVISIBLE
        }
    }

    private fun setupCoreViews() {
        setupAppBarLayout()
    }

    private fun setupAppBarLayout() {
        requireView().report_list_abl?.addOnOffsetChangedListener(object : AppBarStateChangedListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                if (state == State.EXPANDED) {
                    // Expanding the app bar acts as pull to refresh: collapse it again shortly after
                    // and refresh the report list if allowed.
                    Handler(Looper.getMainLooper()).postDelayed({
                        // The bar collapses even when canRefresh is false, so an expansion never
                        // leaves it open.
                        appBarLayout.setExpanded(false)
                        if (reportListVM.canRefresh()) {
                            reportListVM.refreshReportList()
                        }
                    }, 200L)
                }
            }
        })
    }

    private fun setupSpinners() {
        setupStatusSpinner()
        setupTimeSpinner()
    }

    private fun setupStatusSpinner() {
        ArrayAdapter.createFromResource(
            requireContext(),
            R.array.report_status_filter_array,
            android.R.layout.simple_spinner_item
        ).also { adapter ->
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().report_list_status_s?.adapter = adapter
        }
        // The saved position is restored before the listener is attached. The spinner still
        // reports its selection when it is laid out, so statusFilterChanged then receives the
        // restored position.
        reportListVM.statusFilterPos.value?.let {
            requireView().report_list_status_s?.setSelection(it)
        }
        requireView().report_list_status_s?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    LogUtils.logInfo(logTag, "Nothing selected")
                }

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Tracking runs only when a row view is supplied, while the filter change
                    // itself is always forwarded with the position and the selected label.
                    view?.let { reportListVM.trackStatusFilterChange(position) }
                    reportListVM.statusFilterChanged(position, parent.selectedItem as String)
                }
            }
    }

    private fun setupTimeSpinner() {
        ArrayAdapter.createFromResource(
            requireContext(),
            R.array.report_time_filter_array,
            android.R.layout.simple_spinner_item
        ).also { adapter ->
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().report_list_time_s?.adapter = adapter
        }
        reportListVM.timeFilterPos.value?.let {
            requireView().report_list_time_s?.setSelection(it)
        }
        requireView().report_list_time_s?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    LogUtils.logInfo(logTag, "Nothing selected")
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    view?.let { reportListVM.trackTimeFilterChange(position) }
                    // Unlike the status filter, only the position and the shared calendar are
                    // passed, not the label.
                    reportListVM.timeFilterChanged(calendar, position)
                }
            }
    }

    private fun setupRecycler() {
        requireView().report_list_rv?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = createReportAdapter()
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
            addOnItemClickListener(object : OnItemWithIdClickListener {
                override fun onItemClicked(id: Long?) {
                    LogUtils.logInfo(logTag, "Item $id clicked")
                    id?.let { navigateToReportViewer(it) }
                }
            })
        }
    }

    private fun createReportAdapter(): ReportAdapter {
        // The adapter starts from whatever list the view model already holds, or from an empty
        // list if nothing has loaded yet.
        val uiList = reportListVM.liveReportUiList.value ?: emptyList()
        val first = getString(R.string.report_rv_header_first_column)
        val second = getString(R.string.report_rv_header_second_column)
        val third = getString(R.string.report_rv_header_third_column)
        val header = ThreeColumnHeader(first, second, third)
        // A progress row is requested only while lastPage equals false, meaning more pages can
        // follow.
        val showProgress = reportListVM.lastPage == false
        // The binder picks a setup routine by item type. Report rows and the header are
        // initialised differently, and header column clicks go to headerColumnClicked together
        // with the current sortValue.
        return ReportAdapter(uiList, header, showProgress) { holder, item ->
            if (item is ReportItemUiModel) {
                RecyclerHelper.initializeReportItem(holder, item)
            } else if (item is ThreeColumnHeader) {
                RecyclerHelper.initializeThreeColumnHeader(
                    holder, item, reportListVM.sortValue,
                    viewLifecycleOwner
                ) { itemClicked ->
                    reportListVM.headerColumnClicked(itemClicked)
                }
            }
        }
    }

    private fun liveReportListChanged(newItems: List<ReportItemUiModel>?) {
        // A null list is ignored entirely, leaving both labels and the adapter untouched.
        newItems?.let {
            // Hide the error label once a list arrives
            requireView().report_list_error_tv?.visibility = View.INVISIBLE

            // An empty list does not show the empty label here; that is left to the
            // liveListIsEmpty observer.
            if (it.isNotEmpty()) {
                // The list has items, so the empty label is not needed
                requireView().report_list_empty_tv?.visibility = View.INVISIBLE
            }

            // If the recycler's adapter is not a ReportAdapter, the safe cast yields null and no
            // items are replaced.
            val adapter = requireView().report_list_rv?.adapter as? ReportAdapter
            adapter?.replaceItems(it, reportListVM.lastPage == false)

            // Prepare listener for loading next page upon scrolling to the bottom in case the last page wasn't reached already
            if (reportListVM.lastPage == false) {
                // Each call replaces any earlier scroll listener rather than adding another. Once
                // lastPage becomes true no new listener is set, but the old one stays attached,
                // which is why the check inside it reads lastPage again.
                requireView().report_list_nsv?.setOnScrollChangeListener(
                    NestedScrollView.OnScrollChangeListener { nsv, _, scrollY, _, scrollOldY ->
                        // Check whether the user has scrolled down to the bottom of the content
                        val child = nsv.getChildAt(0) as FrameLayout?
                        val childView = child?.getChildAt(0)
                        if (childView != null) {
                            // For example, with content 3000 px tall in a scroll view 1000 px
                            // tall, the trigger fires once scrollY reaches 2000 or more while
                            // moving down. A scroll upward, or no change in position, does not
                            // fire it.
                            val loadNextPageTrigger = (scrollY >= childView.measuredHeight - nsv.measuredHeight
                                    && scrollY > scrollOldY)
                            if (loadNextPageTrigger && reportListVM.lastPage == false) {
                                LogUtils.logInfo(logTag, "Fetching next page (finally, it worked!)")
                                reportListVM.loadReportListNextPage()
                            }
                        }
                    }
                )
            }
        }
    }

    private fun injectViewModel() {
        // If getReportsComponent returns null, injection is skipped without an error.
        getReportsComponent()?.inject(reportListVM)
    }

    private fun attemptToLoadReportList() {
        // Both onAttach and onResume use this guard, so a full refresh happens only when the view
        // model reports that one is needed.
        if (reportListVM.refreshNeeded()) {
            reportListVM.refreshReportList()
        }
    }

    // Navigation -----------------------------------------------------------------------------------------------------

    private fun navigateToReportViewer(id: Long) {
        // The view model is told about the screen switch before navigation, and the report id
        // travels as the navigation argument.
        reportListVM.switchedToReportViewerScreen()
        navigateTo(ReportListFragmentDirections.actionReportListFragmentToReportViewerFragment(id))
    }
}
