/*
 * Child graph with no modules or scope of its own that injects AuthorizationVM from AppComponent's
 * bindings.
 */
package com.velvetro.metaexpensify.di.component

import com.velvetro.metaexpensify.viewmodel.AuthorizationVM
import dagger.Subcomponent

@Subcomponent
interface AuthorizationComponent {

    @Subcomponent.Factory
    interface Factory {
        fun create(): AuthorizationComponent
    }

    fun inject(viewModel: AuthorizationVM)
}
