/*
 * Child graph bound to one auth token that installs only ExpensesRepositoryModule, handing out a
 * scoped ExpensesRepository and injecting the expense list and add/edit view models. It covers the
 * expense half of what ExpenseReportComponent provides.
 */
package com.velvetro.metaexpensify.di.component

import com.velvetro.metaexpensify.data.repository.ExpensesRepository
import com.velvetro.metaexpensify.di.module.ExpensesRepositoryModule
import com.velvetro.metaexpensify.di.scope.LoggedUserScope
import com.velvetro.metaexpensify.viewmodel.ExpenseAddEditVM
import com.velvetro.metaexpensify.viewmodel.ExpenseListVM
import dagger.BindsInstance
import dagger.Subcomponent

@LoggedUserScope
@Subcomponent(modules = [ExpensesRepositoryModule::class])
interface ExpensesComponent {

    @Subcomponent.Factory
    interface Factory {
        fun create(@BindsInstance authToken: String): ExpensesComponent
    }

    fun expensesRepository(): ExpensesRepository

    fun inject(viewModel: ExpenseAddEditVM)

    fun inject(viewModel: ExpenseListVM)
}
