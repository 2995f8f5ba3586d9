/*
 * Dagger factory that builds a CategoryLocalSourceImpl from a CategoryDao. get() asks the provider
 * for a DAO and constructs a new instance on every call. newInstance takes the DAO directly, and
 * create wraps a provider into a factory.
 */
package com.velvetro.metaexpensify.data.source;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CategoryLocalSourceImpl_Factory implements Factory<CategoryLocalSourceImpl> {
  private final Provider<CategoryDao> categoryDaoProvider;

  public CategoryLocalSourceImpl_Factory(Provider<CategoryDao> categoryDaoProvider) {
    this.categoryDaoProvider = categoryDaoProvider;
  }

  @Override
  public CategoryLocalSourceImpl get() {
    return newInstance(categoryDaoProvider.get());
  }

  public static CategoryLocalSourceImpl_Factory create(Provider<CategoryDao> categoryDaoProvider) {
    return new CategoryLocalSourceImpl_Factory(categoryDaoProvider);
  }

  public static CategoryLocalSourceImpl newInstance(CategoryDao categoryDao) {
    return new CategoryLocalSourceImpl(categoryDao);
  }
}
