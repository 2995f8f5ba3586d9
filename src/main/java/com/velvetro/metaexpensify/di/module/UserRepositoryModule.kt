/*
 * Binds UserRepository to UserRepositoryImpl under LoggedUserScope, so a component with that scope
 * keeps one repository instance while it exists.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.repository.UserRepository
import com.velvetro.metaexpensify.data.repository.UserRepositoryImpl
import com.velvetro.metaexpensify.di.scope.LoggedUserScope

import dagger.Binds
import dagger.Module

@Module
abstract class UserRepositoryModule {

    @LoggedUserScope
    @Binds
    abstract fun provideUserRepository(source: UserRepositoryImpl): UserRepository
}
