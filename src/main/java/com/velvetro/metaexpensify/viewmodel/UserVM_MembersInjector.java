/*
 * Sets the userRepository field of an existing UserVM. injectMembers gets one UserRepository from
 * the stored provider per call and passes it to injectUserRepository, which assigns the field.
 */
package com.velvetro.metaexpensify.viewmodel;

import com.velvetro.metaexpensify.data.repository.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserVM_MembersInjector implements MembersInjector<UserVM> {
  private final Provider<UserRepository> userRepositoryProvider;

  public UserVM_MembersInjector(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<UserVM> create(Provider<UserRepository> userRepositoryProvider) {
    return new UserVM_MembersInjector(userRepositoryProvider);
  }

  @Override
  public void injectMembers(UserVM instance) {
    injectUserRepository(instance, userRepositoryProvider.get());
  }

  /**
   * Static, so a caller holding a repository can fill the field without a provider.
   */
  public static void injectUserRepository(UserVM instance, UserRepository userRepository) {
    instance.userRepository = userRepository;
  }
}
