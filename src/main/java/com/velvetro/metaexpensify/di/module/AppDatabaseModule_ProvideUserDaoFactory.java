/*
 * Supplies the UserDao: get() resolves the AppDatabase from the stored provider and hands it to
 * AppDatabaseModule.INSTANCE.provideUserDao.
 */
package com.velvetro.metaexpensify.di.module;

import com.velvetro.metaexpensify.data.source.AppDatabase;
import com.velvetro.metaexpensify.data.source.UserDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppDatabaseModule_ProvideUserDaoFactory implements Factory<UserDao> {
  private final Provider<AppDatabase> appDatabaseProvider;

  public AppDatabaseModule_ProvideUserDaoFactory(Provider<AppDatabase> appDatabaseProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public UserDao get() {
    // Nothing is cached here, so every call goes back to both the database provider and the
    // module.
    return provideUserDao(appDatabaseProvider.get());
  }

  public static AppDatabaseModule_ProvideUserDaoFactory create(
      Provider<AppDatabase> appDatabaseProvider) {
    return new AppDatabaseModule_ProvideUserDaoFactory(appDatabaseProvider);
  }

  public static UserDao provideUserDao(AppDatabase appDatabase) {
    // If the module yields null, this throws a NullPointerException with the message shown.
    return Preconditions.checkNotNull(AppDatabaseModule.INSTANCE.provideUserDao(appDatabase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
