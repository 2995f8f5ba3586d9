/*
 * Binds ExpensesRepository to ExpensesRepositoryImpl under LoggedUserScope, so a component with
 * that scope keeps a single repository instance while it exists.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.repository.ExpensesRepository
import com.velvetro.metaexpensify.data.repository.ExpensesRepositoryImpl
import com.velvetro.metaexpensify.di.scope.LoggedUserScope

import dagger.Binds
import dagger.Module

@Module
abstract class ExpensesRepositoryModule {

    @LoggedUserScope
    @Binds
    abstract fun provideExpensesRepository(source: ExpensesRepositoryImpl): ExpensesRepository
}
