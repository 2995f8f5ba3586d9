/*
 * Sets the currencyRepository field on an existing CurrencyVM. On each injectMembers call, the
 * stored provider is asked for a CurrencyRepository, and the static injectCurrencyRepository
 * assigns it to the field.
 */
package com.velvetro.metaexpensify.viewmodel;

import com.velvetro.metaexpensify.data.repository.CurrencyRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CurrencyVM_MembersInjector implements MembersInjector<CurrencyVM> {
  private final Provider<CurrencyRepository> currencyRepositoryProvider;

  public CurrencyVM_MembersInjector(Provider<CurrencyRepository> currencyRepositoryProvider) {
    this.currencyRepositoryProvider = currencyRepositoryProvider;
  }

  public static MembersInjector<CurrencyVM> create(
      Provider<CurrencyRepository> currencyRepositoryProvider) {
    return new CurrencyVM_MembersInjector(currencyRepositoryProvider);
  }

  @Override
  public void injectMembers(CurrencyVM instance) {
    injectCurrencyRepository(instance, currencyRepositoryProvider.get());
  }

  /**
   * Usable on its own to put a specific repository into the view model without going through a
   * provider.
   */
  public static void injectCurrencyRepository(CurrencyVM instance,
      CurrencyRepository currencyRepository) {
    instance.currencyRepository = currencyRepository;
  }
}
