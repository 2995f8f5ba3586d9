/*
 * Supplies CategoryRepositoryImpl to Dagger from the authToken string and the local and remote
 * category sources. get() reads all three providers and hands the values to newInstance in
 * constructor order.
 */
package com.velvetro.metaexpensify.data.repository;

import com.velvetro.metaexpensify.data.source.CategoryLocalSource;
import com.velvetro.metaexpensify.data.source.CategoryRemoteSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CategoryRepositoryImpl_Factory implements Factory<CategoryRepositoryImpl> {
  /**
   * The token reaches the repository as a plain String, so its value is fixed when the repository
   * is built. A repository built before the provider's value changes keeps the older value.
   */
  private final Provider<String> authTokenProvider;
  private final Provider<CategoryLocalSource> categoryLocalSourceProvider;
  private final Provider<CategoryRemoteSource> categoryRemoteSourceProvider;

  public CategoryRepositoryImpl_Factory(Provider<String> authTokenProvider, Provider<CategoryLocalSource> categoryLocalSourceProvider, Provider<CategoryRemoteSource> categoryRemoteSourceProvider) {
    this.authTokenProvider = authTokenProvider;
    this.categoryLocalSourceProvider = categoryLocalSourceProvider;
    this.categoryRemoteSourceProvider = categoryRemoteSourceProvider;
  }

  @Override
  public CategoryRepositoryImpl get() {
    // The order matters: token, then local source, then remote source, matching the constructor.
    return newInstance(authTokenProvider.get(), categoryLocalSourceProvider.get(), categoryRemoteSourceProvider.get());
  }

  public static CategoryRepositoryImpl_Factory create(Provider<String> authTokenProvider, Provider<CategoryLocalSource> categoryLocalSourceProvider, Provider<CategoryRemoteSource> categoryRemoteSourceProvider) {
    return new CategoryRepositoryImpl_Factory(authTokenProvider, categoryLocalSourceProvider, categoryRemoteSourceProvider);
  }

  public static CategoryRepositoryImpl newInstance(String authToken, CategoryLocalSource categoryLocalSource, CategoryRemoteSource categoryRemoteSource) {
    return new CategoryRepositoryImpl(authToken, categoryLocalSource, categoryRemoteSource);
  }
}
