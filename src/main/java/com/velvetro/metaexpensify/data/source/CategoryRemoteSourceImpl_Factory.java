/*
 * Dagger factory that builds a CategoryRemoteSourceImpl from an Api. get() asks the provider for
 * an Api and constructs a new instance on every call. newInstance takes the Api directly, and
 * create wraps a provider into a factory.
 */
package com.velvetro.metaexpensify.data.source;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CategoryRemoteSourceImpl_Factory implements Factory<CategoryRemoteSourceImpl> {
  private final Provider<Api> retrofitServiceProvider;

  public CategoryRemoteSourceImpl_Factory(Provider<Api> retrofitServiceProvider) {
    this.retrofitServiceProvider = retrofitServiceProvider;
  }

  @Override
  public CategoryRemoteSourceImpl get() {
    return newInstance(retrofitServiceProvider.get());
  }

  public static CategoryRemoteSourceImpl_Factory create(Provider<Api> retrofitServiceProvider) {
    return new CategoryRemoteSourceImpl_Factory(retrofitServiceProvider);
  }

  public static CategoryRemoteSourceImpl newInstance(Api retrofitService) {
    return new CategoryRemoteSourceImpl(retrofitService);
  }
}
