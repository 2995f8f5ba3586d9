/*
 * Binds ReportsRepository to ReportsRepositoryImpl under LoggedUserScope, so a component with that
 * scope keeps a single repository instance while it exists.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.repository.ReportsRepository
import com.velvetro.metaexpensify.data.repository.ReportsRepositoryImpl
import com.velvetro.metaexpensify.di.scope.LoggedUserScope

import dagger.Binds
import dagger.Module

@Module
abstract class ReportsRepositoryModule {

    @LoggedUserScope
    @Binds
    abstract fun provideReportsRepository(source: ReportsRepositoryImpl): ReportsRepository
}
