/*
 * Binds CurrencyRepository to CurrencyRepositoryImpl under LoggedUserScope, so it lives once per
 * CurrencyComponent instance and cannot be installed in the Singleton root graph.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.repository.CurrencyRepository
import com.velvetro.metaexpensify.data.repository.CurrencyRepositoryImpl
import com.velvetro.metaexpensify.di.scope.LoggedUserScope
import dagger.Binds
import dagger.Module

@Module
abstract class CurrencyRepositoryModule {
    @Binds
    @LoggedUserScope
    abstract fun provideCurrencyRepository(source: CurrencyRepositoryImpl): CurrencyRepository
}
