/*
 * Supplies AuthRemoteSourceImpl to Dagger by wrapping the Api service provider. Each get() fetches
 * the service and builds a new remote source around it.
 */
package com.velvetro.metaexpensify.data.source;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthRemoteSourceImpl_Factory implements Factory<AuthRemoteSourceImpl> {
  /**
   * Whether several sources share one Api object depends on what this provider returns.
   */
  private final Provider<Api> retrofitServiceProvider;

  public AuthRemoteSourceImpl_Factory(Provider<Api> retrofitServiceProvider) {
    this.retrofitServiceProvider = retrofitServiceProvider;
  }

  @Override
  public AuthRemoteSourceImpl get() {
    return newInstance(retrofitServiceProvider.get());
  }

  public static AuthRemoteSourceImpl_Factory create(Provider<Api> retrofitServiceProvider) {
    return new AuthRemoteSourceImpl_Factory(retrofitServiceProvider);
  }

  public static AuthRemoteSourceImpl newInstance(Api retrofitService) {
    return new AuthRemoteSourceImpl(retrofitService);
  }
}
