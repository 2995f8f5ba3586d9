/*
 * Binds AuthRemoteSource to AuthRemoteSourceImpl once for the whole app graph, so all requests for
 * the interface get the same object.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.source.AuthRemoteSource
import com.velvetro.metaexpensify.data.source.AuthRemoteSourceImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class AuthRemoteSourceModule {
    @Binds
    @Singleton
    abstract fun provideAuthRemoteSource(source: AuthRemoteSourceImpl): AuthRemoteSource
}
