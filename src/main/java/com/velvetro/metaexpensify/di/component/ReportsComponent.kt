/*
 * Child graph bound to one auth token that installs only ReportsRepositoryModule; under
 * LoggedUserScope it holds one ReportsRepository, exposed directly and injected into the report
 * list and report viewer view models.
 */
package com.velvetro.metaexpensify.di.component

import com.velvetro.metaexpensify.data.repository.ReportsRepository
import com.velvetro.metaexpensify.di.module.ReportsRepositoryModule
import com.velvetro.metaexpensify.di.scope.LoggedUserScope
import com.velvetro.metaexpensify.viewmodel.ReportListVM
import com.velvetro.metaexpensify.viewmodel.ReportViewerVM
import dagger.BindsInstance
import dagger.Subcomponent

@LoggedUserScope
@Subcomponent(modules = [ReportsRepositoryModule::class])
interface ReportsComponent {

    @Subcomponent.Factory
    interface Factory {
        fun create(@BindsInstance authToken: String): ReportsComponent
    }

    fun reportsRepository(): ReportsRepository

    fun inject(viewModel: ReportListVM)
    fun inject(viewModel: ReportViewerVM)
}
