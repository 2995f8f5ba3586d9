/*
 * Shows a paged list of expenses driven by the activity-scoped ExpenseListVM and CategoryVM. On
 * attach and on every resume it asks the view model to refresh if needed. Views are set up in
 * onViewCreated, and observers are registered later in onActivityCreated against
 * viewLifecycleOwner, so both run only once a view exists. Each list emission replaces the adapter
 * items and, while lastPage is false, installs a scroll listener that requests the next page at
 * the bottom of the content. Expanding the app bar collapses it and triggers a refresh, and
 * tapping an item or the FAB opens the add/edit screen.
 */
package com.velvetro.metaexpensify.view.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.other.ThreeColumnHeader
import com.velvetro.metaexpensify.data.model.ui.ExpenseItemUiModel
import com.velvetro.metaexpensify.util.LogUtils
import com.velvetro.metaexpensify.util.RecyclerHelper
import com.velvetro.metaexpensify.util.ext.addOnItemClickListener
import com.velvetro.metaexpensify.util.ext.changeVisibility
import com.velvetro.metaexpensify.util.ext.getExpensesComponent
import com.velvetro.metaexpensify.util.ext.navigateTo
import com.velvetro.metaexpensify.util.ext.setupSnackbar
import com.velvetro.metaexpensify.util.ext.setupStrSnackbar
import com.velvetro.metaexpensify.view.recycler.AppBarStateChangedListener
import com.velvetro.metaexpensify.view.recycler.DefaultItemVH
import com.velvetro.metaexpensify.view.recycler.ExpenseAdapter
import com.velvetro.metaexpensify.view.recycler.OnItemWithIdClickListener
import com.velvetro.metaexpensify.viewmodel.CategoryVM
import com.velvetro.metaexpensify.viewmodel.ExpenseListVM
import kotlinx.android.synthetic.main.fragment_expense_list.view.*

class ExpenseListFragment : Fragment() {

    // Runtime simple class name, used as the tag for every log call here.
    val logTag = this::class.java.simpleName

    /*
    VIEW MODELS
     */
    private val expenseListVM: ExpenseListVM by activityViewModels()
    private val categoryVM: CategoryVM by activityViewModels()


    /*
    LIFECYCLE METHODS
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Injection runs before the load attempt, so the view model is injected before
        // refreshNeeded and refreshExpenseList are called.
        injectViewModel()
        attemptToLoadExpenseList()
    }

    override fun onResume() {
        super.onResume()
        // Runs again on every resume, for example after returning from the editor; refreshNeeded
        // decides whether a fetch actually happens.
        attemptToLoadExpenseList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_expense_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Both setup calls dereference view with !!, which is safe to do here because the view
        // returned by onCreateView is already attached to the fragment.
        setupCoreViews()
        setupRecycler()

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observers are bound to viewLifecycleOwner, so they are removed with the view and
        // registering again on a new view does not stack duplicates.
        setupObservations()
    }


    /*
    SETUP OBSERVATIONS
     */
    private fun setupObservations() {
        setupErrorMessages()
        setupExpenseListVmRelatedObservations()
    }

    private fun setupErrorMessages() {
        view?.setupStrSnackbar(viewLifecycleOwner, expenseListVM.operationFailure)
        view?.setupSnackbar(viewLifecycleOwner, expenseListVM.generalNetworkingError)
    }
    private fun setupExpenseListVmRelatedObservations() {


        // Only a non-null contentIfNotHandled triggers a new injection into the shared view model.
        expenseListVM.reinjectionNeeded.observe(viewLifecycleOwner, Observer {
            if (it.contentIfNotHandled != null) {
                injectViewModel()
            }
        })


        expenseListVM.expenseListOperationLoading.observe(viewLifecycleOwner, Observer {
            changeLoadingIndicatorVisibility(it)
        })

        expenseListVM.liveListIsEmpty.observe(viewLifecycleOwner, Observer {
            emptyListLabelStateChanged(it)
        })

        expenseListVM.shouldShowErrorLabel.observe(viewLifecycleOwner, Observer {
            errorLabelStateChanged(it)
        })

        expenseListVM.liveExpenseUiList.observe(viewLifecycleOwner, Observer {
            liveExpenseListChanged(it)
        })
    }

    private fun changeLoadingIndicatorVisibility(shouldShow: Boolean) {
        view!!.expense_list_loading_cv?.changeVisibility(shouldShow)
    }
    private fun emptyListLabelStateChanged(shouldShow: Boolean) {
        // The empty and error labels are kept exclusive: showing one hides the other, while hiding
        // touches only its own label.
        if (shouldShow) {
            view!!.expense_list_error_tv?.visibility = View.INVISIBLE
            view!!.expense_list_empty_tv?.visibility = View.VISIBLE
        } else {
            view!!.expense_list_empty_tv?.visibility = View.INVISIBLE
        }
    }
    private fun errorLabelStateChanged(shouldShow: Boolean) {
        if (shouldShow) {
            view!!.expense_list_empty_tv?.visibility = View.INVISIBLE
            view!!.expense_list_error_tv?.visibility = View.VISIBLE
        } else {
            view!!.expense_list_error_tv?.visibility = View.INVISIBLE
        }
    }
    private fun liveExpenseListChanged(newItems: List<ExpenseItemUiModel>?) {
        // Null emissions are ignored entirely.
        if (newItems != null) {
            view!!.expense_list_error_tv?.visibility = View.INVISIBLE

            // For an empty list the empty label is left to the liveListIsEmpty observer.
            if (!newItems.isEmpty()) {
                view!!.expense_list_empty_tv?.visibility = View.INVISIBLE
            }

            val adapter = view!!.expense_list_rv?.adapter as? ExpenseAdapter
            // The flag is true only when lastPage is exactly false, so a null lastPage counts as
            // no further pages.
            adapter?.replaceItems(newItems, expenseListVM.lastPage == false)


            if (expenseListVM.lastPage == false) {
                // Each emission replaces the previous listener; once lastPage stops being false,
                // the listener already installed stays, but the inner check stops further page
                // requests.
                view!!.expense_list_nsv?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
                    val innerScrollView = v.getChildAt(0) as FrameLayout?
                    val visibleRectView = innerScrollView?.getChildAt(0)
                    if (visibleRectView != null) {
                        // Height of the scrolled content. With content 2000 px tall and a 800 px
                        // viewport, a downward scroll with scrollY of 1200 or more triggers the
                        // next page.
                        val offset = visibleRectView.measuredHeight
                        // Load the next page once scrolled down to the end of the content
                        if ((scrollY >= (offset - v.measuredHeight)) && scrollY > oldScrollY) {
                            if (expenseListVM.lastPage == false) {
                                LogUtils.logInfo(logTag, "Fetching next page (finally, it worked!)")
                                expenseListVM.loadExpenseListNextPage()
                            }
                        }
                    }
                })
            }
        }
    }

    private fun setupCoreViews() {
        setupAppBarLayout()
        setupFab()
    }
    private fun setupAppBarLayout() {
        view!!.expense_list_abl?.addOnOffsetChangedListener(object: AppBarStateChangedListener() {
            override fun onStateChanged(
                appBarLayout: AppBarLayout,
                state: AppBarStateChangedListener.State
            ) {
                when (state) {
                    AppBarStateChangedListener.State.EXPANDED -> {
                        // After 200 ms the bar is collapsed again and a refresh is requested if
                        // canRefresh allows, so pulling the bar open acts as a refresh gesture.
                        Handler(Looper.getMainLooper()).postDelayed({
                            appBarLayout.setExpanded(false)

                            if (expenseListVM.canRefresh()) {
                                expenseListVM.refreshExpenseList()
                            }
                        }, 200)
                    }
                    else -> { }
                }
            }
        })
    }
    private fun setupFab() {
        view!!.expense_list_fab?.setOnClickListener {
            expenseListVM.addExpenseTapped()
            // An id of -1 is passed when adding a new expense rather than editing an existing one.
            navigateToExpenseAddEdit(-1)
        }
    }
    private fun setupRecycler() {
        view!!.expense_list_rv?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The adapter starts from the current cached list value, or an empty list, so a
            // recreated view shows data before the observer fires.
            adapter = createExpenseAdapter()

            addItemDecoration(DividerItemDecoration(requireContext(), RecyclerView.VERTICAL))

            addOnItemClickListener(object: OnItemWithIdClickListener {
                override fun onItemClicked(id: Long?) {
                    LogUtils.logInfo(logTag, "Item $id clicked")

                    // Clicks whose id is null are logged but do not navigate.
                    id?.let {
                        navigateToExpenseAddEdit(it)
                    }
                }
            })


        }
    }
    private fun createExpenseAdapter(): ExpenseAdapter {
        return ExpenseAdapter(
            expenseListVM.liveExpenseUiList.value ?: listOf(),
            ThreeColumnHeader(
                getString(R.string.expense_rv_header_first_column),
                getString(R.string.expense_rv_header_second_column),
                getString(R.string.expense_rv_header_third_column)
            ),
            (expenseListVM.lastPage == false)) { holder: DefaultItemVH, item: Any ->

            (item as? ExpenseItemUiModel)?.let {
                // Returning from the lambda here keeps the warning below for items that are
                // neither an expense nor a header.
                RecyclerHelper.initializeExpenseItem(holder, it, categoryVM.liveCategoryList, viewLifecycleOwner)
                return@ExpenseAdapter
            }
            (item as? ThreeColumnHeader)?.let {
                // The header shows the current sortValue, and a column tap forwards that column's
                // index to the view model.
                RecyclerHelper.initializeThreeColumnHeader(holder, it,
                    expenseListVM.sortValue, viewLifecycleOwner, { index ->
                        expenseListVM.headerColumnClicked(index)
                    })
                return@ExpenseAdapter
            }

            LogUtils.logWarning(logTag, "Can't bind header, unsupported class.")

        }
    }


    /*
    OTHER FUNCTIONS
     */
    private fun injectViewModel() {
        // If getExpensesComponent returns null, no injection happens.
        getExpensesComponent()?.inject(expenseListVM)
    }

    private fun attemptToLoadExpenseList() {
        if (expenseListVM.refreshNeeded()) {
            expenseListVM.refreshExpenseList()
        }
    }


    /*
    NAVIGATION
     */
    private fun navigateToExpenseAddEdit(id: Long) {
        // The view model is notified before navigation starts.
        expenseListVM.switchedToEditorScreen()

        navigateTo(
            ExpenseListFragmentDirections
                .actionExpenseListFragmentToExpenseAddEditFragment(id)
        )
    }
}
