/*
 * Binds ExpenseLocalSource to ExpenseLocalSourceImpl as a root singleton, shared by the expense
 * repositories of every per-token component.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.source.ExpenseLocalSource
import com.velvetro.metaexpensify.data.source.ExpenseLocalSourceImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class ExpenseLocalSourceModule {
    @Binds
    @Singleton
    abstract fun provideExpenseLocalSource(source: ExpenseLocalSourceImpl): ExpenseLocalSource
}
