/*
 * Tells Dagger to supply ExpenseRemoteSourceImpl for every ExpenseRemoteSource request, as one
 * instance shared within a Singleton component.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.source.ExpenseRemoteSource
import com.velvetro.metaexpensify.data.source.ExpenseRemoteSourceImpl

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

@Module
abstract class ExpenseRemoteSourceModule {

    @Binds
    @Singleton
    abstract fun provideExpenseRemoteSource(source: ExpenseRemoteSourceImpl): ExpenseRemoteSource
}
