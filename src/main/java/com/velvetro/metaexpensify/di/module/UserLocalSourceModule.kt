/*
 * Tells Dagger to supply UserLocalSourceImpl for every UserLocalSource request, sharing one
 * instance within a Singleton component.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.source.UserLocalSource
import com.velvetro.metaexpensify.data.source.UserLocalSourceImpl

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

@Module
abstract class UserLocalSourceModule {

    @Binds
    @Singleton
    abstract fun provideUserLocalSource(source: UserLocalSourceImpl): UserLocalSource
}
