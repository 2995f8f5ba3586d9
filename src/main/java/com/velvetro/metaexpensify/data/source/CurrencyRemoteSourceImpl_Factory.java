/*
 * Builds CurrencyRemoteSourceImpl objects for injection: get() takes an Api from the stored
 * provider and passes it to newInstance, so each call makes a new source.
 */
package com.velvetro.metaexpensify.data.source;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CurrencyRemoteSourceImpl_Factory implements Factory<CurrencyRemoteSourceImpl> {
  private final Provider<Api> retrofitServiceProvider;

  public CurrencyRemoteSourceImpl_Factory(Provider<Api> retrofitServiceProvider) {
    this.retrofitServiceProvider = retrofitServiceProvider;
  }

  @Override
  public CurrencyRemoteSourceImpl get() {
    return newInstance(retrofitServiceProvider.get());
  }

  /**
   * The provider is only stored here; it is first asked for an Api when get() runs.
   */
  public static CurrencyRemoteSourceImpl_Factory create(Provider<Api> retrofitServiceProvider) {
    return new CurrencyRemoteSourceImpl_Factory(retrofitServiceProvider);
  }

  public static CurrencyRemoteSourceImpl newInstance(Api retrofitService) {
    return new CurrencyRemoteSourceImpl(retrofitService);
  }
}
