/*
 * Child graph built per auth token that installs UserRepositoryModule, exposes the UserRepository
 * it provides and injects UserVM; the token becomes this graph's String binding.
 */
package com.velvetro.metaexpensify.di.component

import com.velvetro.metaexpensify.data.repository.UserRepository
import com.velvetro.metaexpensify.di.module.UserRepositoryModule
import com.velvetro.metaexpensify.di.scope.LoggedUserScope
import com.velvetro.metaexpensify.viewmodel.UserVM
import dagger.BindsInstance
import dagger.Subcomponent

@LoggedUserScope
@Subcomponent(modules = [UserRepositoryModule::class])
interface UserComponent {

    @Subcomponent.Factory
    interface Factory {
        fun create(@BindsInstance authToken: String): UserComponent
    }

    fun userRepository(): UserRepository
    fun inject(viewModel: UserVM)
}
