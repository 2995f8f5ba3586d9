/*
 * Binds AuthLocalSource to AuthLocalSourceImpl as an app-wide singleton, so every consumer of the
 * interface shares one instance.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.source.AuthLocalSource
import com.velvetro.metaexpensify.data.source.AuthLocalSourceImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class AuthLocalSourceModule {
    @Binds
    @Singleton
    abstract fun provideAuthLocalSource(source: AuthLocalSourceImpl): AuthLocalSource
}
