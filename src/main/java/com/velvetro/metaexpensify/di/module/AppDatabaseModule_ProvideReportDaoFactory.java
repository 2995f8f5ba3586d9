/*
 * Supplies the ReportDao: get() resolves the AppDatabase through the stored provider and passes it
 * to AppDatabaseModule.INSTANCE.provideReportDao.
 */
package com.velvetro.metaexpensify.di.module;

import com.velvetro.metaexpensify.data.source.AppDatabase;
import com.velvetro.metaexpensify.data.source.ReportDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppDatabaseModule_ProvideReportDaoFactory implements Factory<ReportDao> {
  private final Provider<AppDatabase> appDatabaseProvider;

  public AppDatabaseModule_ProvideReportDaoFactory(
      Provider<AppDatabase> appDatabaseProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public ReportDao get() {
    // The database is obtained fresh from its provider per call, and the DAO is not kept here
    // afterwards.
    return provideReportDao(appDatabaseProvider.get());
  }

  public static AppDatabaseModule_ProvideReportDaoFactory create(
      Provider<AppDatabase> appDatabaseProvider) {
    return new AppDatabaseModule_ProvideReportDaoFactory(appDatabaseProvider);
  }

  public static ReportDao provideReportDao(AppDatabase appDatabase) {
    // A null return from the module is rejected with a NullPointerException and this message.
    return Preconditions.checkNotNull(AppDatabaseModule.INSTANCE.provideReportDao(appDatabase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
