/*
 * Per-token child graph that installs both the expenses and reports repository modules, so one
 * component serves the expense list, expense editor, report list and report viewer view models.
 * Its factory binds the auth token as a String, and LoggedUserScope keeps one ExpensesRepository
 * and one ReportsRepository per component, shared by every view model injected from that instance.
 */
package com.velvetro.metaexpensify.di.component

import com.velvetro.metaexpensify.data.repository.ExpensesRepository
import com.velvetro.metaexpensify.data.repository.ReportsRepository
import com.velvetro.metaexpensify.di.module.ExpensesRepositoryModule
import com.velvetro.metaexpensify.di.module.ReportsRepositoryModule
import com.velvetro.metaexpensify.di.scope.LoggedUserScope
import com.velvetro.metaexpensify.viewmodel.ExpenseAddEditVM
import com.velvetro.metaexpensify.viewmodel.ExpenseListVM
import com.velvetro.metaexpensify.viewmodel.ReportListVM
import com.velvetro.metaexpensify.viewmodel.ReportViewerVM
import dagger.BindsInstance
import dagger.Subcomponent

@LoggedUserScope
@Subcomponent(modules = [ExpensesRepositoryModule::class, ReportsRepositoryModule::class])
interface ExpenseReportComponent {

    @Subcomponent.Factory
    interface Factory {
        fun create(@BindsInstance authToken: String): ExpenseReportComponent
    }

    fun expensesRepository(): ExpensesRepository

    fun reportsRepository(): ReportsRepository

    fun inject(viewModel: ExpenseAddEditVM)

    fun inject(viewModel: ExpenseListVM)

    fun inject(viewModel: ReportListVM)

    fun inject(viewModel: ReportViewerVM)
}
