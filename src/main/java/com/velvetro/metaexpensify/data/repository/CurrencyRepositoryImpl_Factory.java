/*
 * Provides CurrencyRepositoryImpl instances to Dagger, combining the authToken string with the
 * local and remote currency sources. create() only stores the three providers; get() does the work
 * and builds a new repository on every call.
 */
package com.velvetro.metaexpensify.data.repository;

import com.velvetro.metaexpensify.data.source.CurrencyLocalSource;
import com.velvetro.metaexpensify.data.source.CurrencyRemoteSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CurrencyRepositoryImpl_Factory implements Factory<CurrencyRepositoryImpl> {
  /**
   * A String is passed on rather than its provider, so the token a repository holds is fixed at
   * construction. A later value reaches only repositories built afterwards.
   */
  private final Provider<String> authTokenProvider;
  private final Provider<CurrencyLocalSource> currencyLocalSourceProvider;
  private final Provider<CurrencyRemoteSource> currencyRemoteSourceProvider;

  public CurrencyRepositoryImpl_Factory(Provider<String> authTokenProvider, Provider<CurrencyLocalSource> currencyLocalSourceProvider, Provider<CurrencyRemoteSource> currencyRemoteSourceProvider) {
    this.authTokenProvider = authTokenProvider;
    this.currencyLocalSourceProvider = currencyLocalSourceProvider;
    this.currencyRemoteSourceProvider = currencyRemoteSourceProvider;
  }

  @Override
  public CurrencyRepositoryImpl get() {
    return newInstance(authTokenProvider.get(), currencyLocalSourceProvider.get(), currencyRemoteSourceProvider.get());
  }

  public static CurrencyRepositoryImpl_Factory create(Provider<String> authTokenProvider, Provider<CurrencyLocalSource> currencyLocalSourceProvider, Provider<CurrencyRemoteSource> currencyRemoteSourceProvider) {
    return new CurrencyRepositoryImpl_Factory(authTokenProvider, currencyLocalSourceProvider, currencyRemoteSourceProvider);
  }

  public static CurrencyRepositoryImpl newInstance(String authToken, CurrencyLocalSource currencyLocalSource, CurrencyRemoteSource currencyRemoteSource) {
    // Arguments go to the constructor in the order token, local source, remote source.
    return new CurrencyRepositoryImpl(authToken, currencyLocalSource, currencyRemoteSource);
  }
}
