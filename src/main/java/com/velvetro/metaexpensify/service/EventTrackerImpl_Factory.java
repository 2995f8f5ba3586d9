/*
 * Builds EventTrackerImpl objects from three providers: an application Context, an AmplitudeClient
 * and an AppsFlyerLib. The providers are only stored when the factory is made, through the
 * constructor or the static create shortcut. Each get() call then asks every provider for its
 * current value and passes the three, in that order, to newInstance, which calls the
 * EventTrackerImpl constructor.
 */
package com.velvetro.metaexpensify.service;

import android.content.Context;

import com.amplitude.api.AmplitudeClient;
import com.appsflyer.AppsFlyerLib;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventTrackerImpl_Factory implements Factory<EventTrackerImpl> {
  private final Provider<Context> appContextProvider;

  private final Provider<AmplitudeClient> amplitudeClientProvider;

  private final Provider<AppsFlyerLib> appsFlyerInstanceProvider;

  public EventTrackerImpl_Factory(Provider<Context> appContextProvider,
      Provider<AmplitudeClient> amplitudeClientProvider,
      Provider<AppsFlyerLib> appsFlyerInstanceProvider) {
    this.appContextProvider = appContextProvider;
    this.amplitudeClientProvider = amplitudeClientProvider;
    this.appsFlyerInstanceProvider = appsFlyerInstanceProvider;
  }

  @Override
  public EventTrackerImpl get() {
    // Nothing is cached here, so two get() calls yield two distinct EventTrackerImpl objects, even
    // when the providers hand back shared dependencies.
    return newInstance(appContextProvider.get(), amplitudeClientProvider.get(), appsFlyerInstanceProvider.get());
  }

  public static EventTrackerImpl_Factory create(Provider<Context> appContextProvider,
      Provider<AmplitudeClient> amplitudeClientProvider,
      Provider<AppsFlyerLib> appsFlyerInstanceProvider) {
    return new EventTrackerImpl_Factory(appContextProvider, amplitudeClientProvider, appsFlyerInstanceProvider);
  }

  public static EventTrackerImpl newInstance(Context appContext, AmplitudeClient amplitudeClient,
      AppsFlyerLib appsFlyerInstance) {
    return new EventTrackerImpl(appContext, amplitudeClient, appsFlyerInstance);
  }
}
