/*
 * Binds CurrencyLocalSource to CurrencyLocalSourceImpl as a singleton, so each CurrencyComponent's
 * repository reads through the same local source.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.source.CurrencyLocalSource
import com.velvetro.metaexpensify.data.source.CurrencyLocalSourceImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class CurrencyLocalSourceModule {
    @Binds
    @Singleton
    abstract fun provideCurrencyLocalSource(source: CurrencyLocalSourceImpl): CurrencyLocalSource
}
