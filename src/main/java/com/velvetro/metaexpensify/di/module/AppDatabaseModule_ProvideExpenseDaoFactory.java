/*
 * Supplies the ExpenseDao: get() resolves the AppDatabase from the stored provider and passes it
 * to AppDatabaseModule.INSTANCE.provideExpenseDao.
 */
package com.velvetro.metaexpensify.di.module;

import com.velvetro.metaexpensify.data.source.AppDatabase;
import com.velvetro.metaexpensify.data.source.ExpenseDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppDatabaseModule_ProvideExpenseDaoFactory implements Factory<ExpenseDao> {
  private final Provider<AppDatabase> appDatabaseProvider;

  public AppDatabaseModule_ProvideExpenseDaoFactory(
      Provider<AppDatabase> appDatabaseProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public ExpenseDao get() {
    // The provider is asked for the database on every call, and the resulting DAO is not cached by
    // this class.
    return provideExpenseDao(appDatabaseProvider.get());
  }

  public static AppDatabaseModule_ProvideExpenseDaoFactory create(
      Provider<AppDatabase> appDatabaseProvider) {
    return new AppDatabaseModule_ProvideExpenseDaoFactory(appDatabaseProvider);
  }

  public static ExpenseDao provideExpenseDao(AppDatabase appDatabase) {
    // The null check stops a missing DAO from spreading. A null result throws a
    // NullPointerException carrying this message.
    return Preconditions.checkNotNull(AppDatabaseModule.INSTANCE.provideExpenseDao(appDatabase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
