/*
 * Binds AppRepository to AppRepositoryImpl as one instance shared across the whole app graph,
 * which AppComponent exposes through appRepository().
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.repository.AppRepository
import com.velvetro.metaexpensify.data.repository.AppRepositoryImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class AppRepositoryModule {
    @Binds
    @Singleton
    abstract fun provideAppRepository(repository: AppRepositoryImpl): AppRepository
}
