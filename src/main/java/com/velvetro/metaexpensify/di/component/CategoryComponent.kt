/*
 * Per-token child graph: its factory binds the auth token, CategoryRepositoryModule supplies one
 * CategoryRepository per component instance, and CategoryVM is injected from it.
 */
package com.velvetro.metaexpensify.di.component

import com.velvetro.metaexpensify.data.repository.CategoryRepository
import com.velvetro.metaexpensify.di.module.CategoryRepositoryModule
import com.velvetro.metaexpensify.di.scope.LoggedUserScope
import com.velvetro.metaexpensify.viewmodel.CategoryVM
import dagger.BindsInstance
import dagger.Subcomponent

@LoggedUserScope
@Subcomponent(modules = [CategoryRepositoryModule::class])
interface CategoryComponent {
    @Subcomponent.Factory
    interface Factory {
        /**
         * The token is bound as a plain String, so any unqualified String dependency in this graph
         * receives it.
         */
        fun create(@BindsInstance authToken: String): CategoryComponent
    }

    fun categoryRepository(): CategoryRepository
    fun inject(viewModel: CategoryVM)
}
