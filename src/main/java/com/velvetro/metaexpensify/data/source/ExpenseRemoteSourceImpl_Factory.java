/*
 * Builds ExpenseRemoteSourceImpl objects for Dagger from a provider of Api. Each get() call asks
 * the provider for an Api and constructs a new source around it, so whether instances are shared
 * depends on the provider and on scoping set up elsewhere.
 */
package com.velvetro.metaexpensify.data.source;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExpenseRemoteSourceImpl_Factory implements Factory<ExpenseRemoteSourceImpl> {
  private final Provider<Api> retrofitServiceProvider;

  public ExpenseRemoteSourceImpl_Factory(Provider<Api> retrofitServiceProvider) {
    this.retrofitServiceProvider = retrofitServiceProvider;
  }

  @Override
  public ExpenseRemoteSourceImpl get() {
    return newInstance(retrofitServiceProvider.get());
  }

  public static ExpenseRemoteSourceImpl_Factory create(Provider<Api> retrofitServiceProvider) {
    return new ExpenseRemoteSourceImpl_Factory(retrofitServiceProvider);
  }

  public static ExpenseRemoteSourceImpl newInstance(Api retrofitService) {
    return new ExpenseRemoteSourceImpl(retrofitService);
  }
}
