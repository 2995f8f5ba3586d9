/*
 * Sets the appRepository field of an existing MainApplication from a provider. The field must stay
 * non-private and in this package, because the static setter assigns it directly.
 */
package com.velvetro.metaexpensify;

import com.velvetro.metaexpensify.data.repository.AppRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainApplication_MembersInjector implements MembersInjector<MainApplication> {
  private final Provider<AppRepository> appRepositoryProvider;

  public MainApplication_MembersInjector(Provider<AppRepository> appRepositoryProvider) {
    this.appRepositoryProvider = appRepositoryProvider;
  }

  public static MembersInjector<MainApplication> create(Provider<AppRepository> appRepositoryProvider) {
    return new MainApplication_MembersInjector(appRepositoryProvider);
  }

  @Override
  public void injectMembers(MainApplication instance) {
    // Calls get() afresh on every injection, so whether applications share one repository depends
    // on what the provider returns.
    injectAppRepository(instance, appRepositoryProvider.get());
  }

  public static void injectAppRepository(MainApplication instance, AppRepository appRepository) {
    instance.appRepository = appRepository;
  }
}
