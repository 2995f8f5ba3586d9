/*
 * Supplies the AppDatabase by passing an Android Context from the stored provider to
 * AppDatabaseModule.INSTANCE.provideAppDatabase whenever get() runs.
 */
package com.velvetro.metaexpensify.di.module;

import android.content.Context;

import com.velvetro.metaexpensify.data.source.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppDatabaseModule_ProvideAppDatabaseFactory implements Factory<AppDatabase> {
  private final Provider<Context> contextProvider;

  public AppDatabaseModule_ProvideAppDatabaseFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDatabase get() {
    // Each call invokes the module again and keeps nothing. Whether one database is shared
    // therefore depends on how the component wraps this factory, not on this class.
    return provideAppDatabase(contextProvider.get());
  }

  public static AppDatabaseModule_ProvideAppDatabaseFactory create(
      Provider<Context> contextProvider) {
    return new AppDatabaseModule_ProvideAppDatabaseFactory(contextProvider);
  }

  public static AppDatabase provideAppDatabase(Context context) {
    // A null from the module throws a NullPointerException with this message.
    return Preconditions.checkNotNull(AppDatabaseModule.INSTANCE.provideAppDatabase(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
