/*
 * Binds EventTracker to EventTrackerImpl as an app-wide singleton, which AppComponent exposes
 * through eventTracker().
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.service.EventTracker
import com.velvetro.metaexpensify.service.EventTrackerImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class EventTrackerModule {
    @Binds
    @Singleton
    abstract fun provideEventTracker(tracker: EventTrackerImpl): EventTracker
}
