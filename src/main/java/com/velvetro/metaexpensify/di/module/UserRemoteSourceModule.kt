/*
 * Tells Dagger to supply UserRemoteSourceImpl for every UserRemoteSource request; the Singleton
 * scope makes all injections share one instance.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.source.UserRemoteSource
import com.velvetro.metaexpensify.data.source.UserRemoteSourceImpl

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

@Module
abstract class UserRemoteSourceModule {

    @Binds
    @Singleton
    abstract fun provideUserRemoteSource(source: UserRemoteSourceImpl): UserRemoteSource
}
