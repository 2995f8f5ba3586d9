/*
 * Builds ReportRemoteSourceImpl objects for Dagger from a provider of Api; each get() fetches an
 * Api from the provider and wraps it in a new source, while newInstance does the same from an Api
 * the caller already holds.
 */
package com.velvetro.metaexpensify.data.source;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportRemoteSourceImpl_Factory implements Factory<ReportRemoteSourceImpl> {
  private final Provider<Api> retrofitServiceProvider;

  public ReportRemoteSourceImpl_Factory(Provider<Api> retrofitServiceProvider) {
    this.retrofitServiceProvider = retrofitServiceProvider;
  }

  @Override
  public ReportRemoteSourceImpl get() {
    return newInstance(retrofitServiceProvider.get());
  }

  public static ReportRemoteSourceImpl_Factory create(Provider<Api> retrofitServiceProvider) {
    return new ReportRemoteSourceImpl_Factory(retrofitServiceProvider);
  }

  public static ReportRemoteSourceImpl newInstance(Api retrofitService) {
    return new ReportRemoteSourceImpl(retrofitService);
  }
}
