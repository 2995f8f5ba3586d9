/*
 * Tells Dagger to supply ReportRemoteSourceImpl for every ReportRemoteSource request; the
 * Singleton scope makes all injections share one instance.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.source.ReportRemoteSource
import com.velvetro.metaexpensify.data.source.ReportRemoteSourceImpl

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

@Module
abstract class ReportRemoteSourceModule {

    @Binds
    @Singleton
    abstract fun provideReportRemoteSource(source: ReportRemoteSourceImpl): ReportRemoteSource
}
