/*
 * Builds UserRemoteSourceImpl objects for the injection graph: get() pulls an Api from the stored
 * provider and hands it to the static newInstance, which calls the constructor.
 */
package com.velvetro.metaexpensify.data.source;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRemoteSourceImpl_Factory implements Factory<UserRemoteSourceImpl> {
  private final Provider<Api> retrofitServiceProvider;

  public UserRemoteSourceImpl_Factory(Provider<Api> retrofitServiceProvider) {
    this.retrofitServiceProvider = retrofitServiceProvider;
  }

  @Override
  public UserRemoteSourceImpl get() {
    // The Api is resolved here rather than at construction, so the provider is queried again on
    // every call.
    return newInstance(retrofitServiceProvider.get());
  }

  public static UserRemoteSourceImpl_Factory create(Provider<Api> retrofitServiceProvider) {
    return new UserRemoteSourceImpl_Factory(retrofitServiceProvider);
  }

  public static UserRemoteSourceImpl newInstance(Api retrofitService) {
    return new UserRemoteSourceImpl(retrofitService);
  }
}
