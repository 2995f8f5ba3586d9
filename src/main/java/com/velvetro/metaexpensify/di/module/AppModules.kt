/*
 * Bundles the app-wide modules into one list for AppComponent: the API client, the database, the
 * auth and app repositories, each feature's local and remote data source, and the event tracker.
 * The per-token repository modules stay in the LoggedUserScope subcomponents instead.
 */
package com.velvetro.metaexpensify.di.module

import dagger.Module

@Module(
    includes = [
        ApiModule::class,
        AppRepositoryModule::class,
        AppDatabaseModule::class,
        AuthRepositoryModule::class,
        AuthLocalSourceModule::class,
        AuthRemoteSourceModule::class,
        ExpenseLocalSourceModule::class,
        ExpenseRemoteSourceModule::class,
        ReportLocalSourceModule::class,
        ReportRemoteSourceModule::class,
        CategoryLocalSourceModule::class,
        CategoryRemoteSourceModule::class,
        CurrencyLocalSourceModule::class,
        CurrencyRemoteSourceModule::class,
        UserLocalSourceModule::class,
        UserRemoteSourceModule::class,
        EventTrackerModule::class,
    ]
)
class AppModules
