/*
 * Sets the categoryRepository field on a CategoryVM that already exists. injectMembers pulls one
 * CategoryRepository from the stored provider on each call and hands it to
 * injectCategoryRepository, which writes the field.
 */
package com.velvetro.metaexpensify.viewmodel;

import com.velvetro.metaexpensify.data.repository.CategoryRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CategoryVM_MembersInjector implements MembersInjector<CategoryVM> {
  private final Provider<CategoryRepository> categoryRepositoryProvider;

  public CategoryVM_MembersInjector(Provider<CategoryRepository> categoryRepositoryProvider) {
    this.categoryRepositoryProvider = categoryRepositoryProvider;
  }

  public static MembersInjector<CategoryVM> create(
      Provider<CategoryRepository> categoryRepositoryProvider) {
    return new CategoryVM_MembersInjector(categoryRepositoryProvider);
  }

  @Override
  public void injectMembers(CategoryVM instance) {
    injectCategoryRepository(instance, categoryRepositoryProvider.get());
  }

  /**
   * Being static, this lets a caller set the field with a repository it already holds, skipping
   * the provider.
   */
  public static void injectCategoryRepository(CategoryVM instance,
      CategoryRepository categoryRepository) {
    instance.categoryRepository = categoryRepository;
  }
}
