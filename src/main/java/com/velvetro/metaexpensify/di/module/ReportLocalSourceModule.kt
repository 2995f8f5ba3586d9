/*
 * Tells Dagger to supply ReportLocalSourceImpl for every ReportLocalSource request; the Singleton
 * scope makes all injections share one instance.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.source.ReportLocalSource
import com.velvetro.metaexpensify.data.source.ReportLocalSourceImpl

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

@Module
abstract class ReportLocalSourceModule {

    @Binds
    @Singleton
    abstract fun provideReportLocalSource(source: ReportLocalSourceImpl): ReportLocalSource
}
