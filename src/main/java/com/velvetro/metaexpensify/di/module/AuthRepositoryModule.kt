/*
 * Binds AuthRepository to AuthRepositoryImpl as a singleton in the root graph, visible to every
 * subcomponent, AuthorizationComponent included.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.repository.AuthRepository
import com.velvetro.metaexpensify.data.repository.AuthRepositoryImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class AuthRepositoryModule {
    @Binds
    @Singleton
    abstract fun provideAuthRepository(source: AuthRepositoryImpl): AuthRepository
}
