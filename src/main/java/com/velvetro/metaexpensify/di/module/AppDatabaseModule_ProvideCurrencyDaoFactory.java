/*
 * Supplies the CurrencyDao: get() resolves the AppDatabase from the stored provider and hands it
 * to AppDatabaseModule.INSTANCE.provideCurrencyDao.
 */
package com.velvetro.metaexpensify.di.module;

import com.velvetro.metaexpensify.data.source.AppDatabase;
import com.velvetro.metaexpensify.data.source.CurrencyDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppDatabaseModule_ProvideCurrencyDaoFactory implements Factory<CurrencyDao> {
  private final Provider<AppDatabase> appDatabaseProvider;

  public AppDatabaseModule_ProvideCurrencyDaoFactory(
      Provider<AppDatabase> appDatabaseProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public CurrencyDao get() {
    // The provider is queried on each call rather than once, so this class holds no database or
    // DAO of its own between calls.
    return provideCurrencyDao(appDatabaseProvider.get());
  }

  public static AppDatabaseModule_ProvideCurrencyDaoFactory create(
      Provider<AppDatabase> appDatabaseProvider) {
    return new AppDatabaseModule_ProvideCurrencyDaoFactory(appDatabaseProvider);
  }

  public static CurrencyDao provideCurrencyDao(AppDatabase appDatabase) {
    // The module must not return null here; if it does, a NullPointerException with this message
    // is thrown.
    return Preconditions.checkNotNull(AppDatabaseModule.INSTANCE.provideCurrencyDao(appDatabase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
