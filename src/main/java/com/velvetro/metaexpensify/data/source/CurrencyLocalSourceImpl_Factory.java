/*
 * Builds CurrencyLocalSourceImpl objects for injection: get() asks the stored provider for a
 * CurrencyDao and hands it to newInstance, so every get() call makes a new source.
 */
package com.velvetro.metaexpensify.data.source;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CurrencyLocalSourceImpl_Factory implements Factory<CurrencyLocalSourceImpl> {
  private final Provider<CurrencyDao> currencyDaoProvider;

  public CurrencyLocalSourceImpl_Factory(Provider<CurrencyDao> currencyDaoProvider) {
    this.currencyDaoProvider = currencyDaoProvider;
  }

  @Override
  public CurrencyLocalSourceImpl get() {
    return newInstance(currencyDaoProvider.get());
  }

  public static CurrencyLocalSourceImpl_Factory create(Provider<CurrencyDao> currencyDaoProvider) {
    return new CurrencyLocalSourceImpl_Factory(currencyDaoProvider);
  }

  /**
   * Lets a caller that already holds a CurrencyDao build the source without any provider.
   */
  public static CurrencyLocalSourceImpl newInstance(CurrencyDao currencyDao) {
    return new CurrencyLocalSourceImpl(currencyDao);
  }
}
