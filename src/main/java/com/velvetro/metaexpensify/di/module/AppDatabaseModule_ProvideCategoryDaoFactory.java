/*
 * Supplies the CategoryDao by asking AppDatabaseModule.INSTANCE.provideCategoryDao for it, given
 * the AppDatabase taken from the stored provider when get() runs.
 */
package com.velvetro.metaexpensify.di.module;

import com.velvetro.metaexpensify.data.source.AppDatabase;
import com.velvetro.metaexpensify.data.source.CategoryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppDatabaseModule_ProvideCategoryDaoFactory implements Factory<CategoryDao> {
  private final Provider<AppDatabase> appDatabaseProvider;

  public AppDatabaseModule_ProvideCategoryDaoFactory(
      Provider<AppDatabase> appDatabaseProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public CategoryDao get() {
    // The database is fetched from its provider on every call, so the AppDatabase binding must be
    // resolvable before a CategoryDao can be produced.
    return provideCategoryDao(appDatabaseProvider.get());
  }

  public static AppDatabaseModule_ProvideCategoryDaoFactory create(
      Provider<AppDatabase> appDatabaseProvider) {
    return new AppDatabaseModule_ProvideCategoryDaoFactory(appDatabaseProvider);
  }

  public static CategoryDao provideCategoryDao(AppDatabase appDatabase) {
    // A null DAO from the module becomes a NullPointerException with this message rather than
    // being returned.
    return Preconditions.checkNotNull(AppDatabaseModule.INSTANCE.provideCategoryDao(appDatabase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
