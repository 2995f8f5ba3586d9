/*
 * Root Dagger graph for the app: it installs the singleton modules and the subcomponent list,
 * exposes a few singletons and the authorization subcomponent factory, and injects the
 * application, main activity and its view model. It can only be built through Factory.create,
 * which must receive the context, both analytics clients and the user agent.
 */
package com.velvetro.metaexpensify.di.component

import android.content.Context
import com.amplitude.api.AmplitudeClient
import com.appsflyer.AppsFlyerLib
import com.velvetro.metaexpensify.MainApplication
import com.velvetro.metaexpensify.data.model.other.UserAgent
import com.velvetro.metaexpensify.data.repository.AppRepository
import com.velvetro.metaexpensify.data.source.interceptor.UserAgentInterceptor
import com.velvetro.metaexpensify.di.module.AppModules
import com.velvetro.metaexpensify.di.module.AppSubcomponents
import com.velvetro.metaexpensify.manager.UserManager
import com.velvetro.metaexpensify.service.EventTracker
import com.velvetro.metaexpensify.view.MainActivity
import com.velvetro.metaexpensify.viewmodel.MainActivityVM
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModules::class, AppSubcomponents::class])
interface AppComponent {
    fun userAgentInterceptor(): UserAgentInterceptor

    fun appRepository(): AppRepository

    fun userManager(): UserManager
    fun eventTracker(): EventTracker

    fun authorizationComponent(): AuthorizationComponent.Factory

    @Component.Factory
    interface Factory {
        fun create(
            @BindsInstance context: Context,
            @BindsInstance amplitudeClient: AmplitudeClient,
            @BindsInstance appsFlyerInstance: AppsFlyerLib,
            @BindsInstance userAgent: UserAgent
        ): AppComponent
    }

    fun inject(application: MainApplication)

    fun inject(activity: MainActivity)

    fun inject(viewModel: MainActivityVM)
}
