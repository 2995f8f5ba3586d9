/*
 * Binds CategoryRepository to CategoryRepositoryImpl under LoggedUserScope, so it can only be
 * installed in a component of that scope, such as CategoryComponent, which keeps one per instance.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.repository.CategoryRepository
import com.velvetro.metaexpensify.data.repository.CategoryRepositoryImpl
import com.velvetro.metaexpensify.di.scope.LoggedUserScope
import dagger.Binds
import dagger.Module

@Module
abstract class CategoryRepositoryModule {
    @Binds
    @LoggedUserScope
    abstract fun provideCategoryRepository(source: CategoryRepositoryImpl): CategoryRepository
}
