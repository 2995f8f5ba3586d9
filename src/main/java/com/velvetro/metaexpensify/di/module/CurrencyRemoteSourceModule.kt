/*
 * Binds CurrencyRemoteSource to CurrencyRemoteSourceImpl as one root-level instance, shared by
 * every per-token currency component and anything else that injects it.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.source.CurrencyRemoteSource
import com.velvetro.metaexpensify.data.source.CurrencyRemoteSourceImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class CurrencyRemoteSourceModule {
    @Binds
    @Singleton
    abstract fun provideCurrencyRemoteSource(source: CurrencyRemoteSourceImpl): CurrencyRemoteSource
}
