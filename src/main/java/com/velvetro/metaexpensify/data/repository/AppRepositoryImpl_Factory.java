/*
 * Supplies AppRepositoryImpl to Dagger from a Context provider, building a new repository on every
 * get().
 */
package com.velvetro.metaexpensify.data.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppRepositoryImpl_Factory implements Factory<AppRepositoryImpl> {
  private final Provider<Context> contextProvider;

  public AppRepositoryImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppRepositoryImpl get() {
    return newInstance(contextProvider.get());
  }

  public static AppRepositoryImpl_Factory create(Provider<Context> contextProvider) {
    return new AppRepositoryImpl_Factory(contextProvider);
  }

  /**
   * Lets a caller that already holds a Context build the repository without going through the
   * provider.
   */
  public static AppRepositoryImpl newInstance(Context context) {
    return new AppRepositoryImpl(context);
  }
}
