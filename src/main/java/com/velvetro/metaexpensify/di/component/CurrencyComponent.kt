/*
 * Child graph created per auth token that installs CurrencyRepositoryModule, keeps a single
 * CurrencyRepository for its lifetime through LoggedUserScope, and injects CurrencyVM.
 */
package com.velvetro.metaexpensify.di.component

import com.velvetro.metaexpensify.data.repository.CurrencyRepository
import com.velvetro.metaexpensify.di.module.CurrencyRepositoryModule
import com.velvetro.metaexpensify.di.scope.LoggedUserScope
import com.velvetro.metaexpensify.viewmodel.CurrencyVM
import dagger.BindsInstance
import dagger.Subcomponent

@LoggedUserScope
@Subcomponent(modules = [CurrencyRepositoryModule::class])
interface CurrencyComponent {

    @Subcomponent.Factory
    interface Factory {
        /**
         * Each call builds a separate component with its own CurrencyRepository, even when given
         * the same token.
         */
        fun create(@BindsInstance authToken: String): CurrencyComponent
    }

    fun currencyRepository(): CurrencyRepository
    fun inject(viewModel: CurrencyVM)
}
