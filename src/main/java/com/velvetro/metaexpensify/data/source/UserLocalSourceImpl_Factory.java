/*
 * Supplies UserLocalSourceImpl objects to Dagger from a provider of UserDao; get() fetches a
 * UserDao on every call and wraps it in a new source, and newInstance does the same from a UserDao
 * the caller already holds.
 */
package com.velvetro.metaexpensify.data.source;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserLocalSourceImpl_Factory implements Factory<UserLocalSourceImpl> {
  private final Provider<UserDao> userDaoProvider;

  public UserLocalSourceImpl_Factory(Provider<UserDao> userDaoProvider) {
    this.userDaoProvider = userDaoProvider;
  }

  @Override
  public UserLocalSourceImpl get() {
    return newInstance(userDaoProvider.get());
  }

  public static UserLocalSourceImpl_Factory create(Provider<UserDao> userDaoProvider) {
    return new UserLocalSourceImpl_Factory(userDaoProvider);
  }

  public static UserLocalSourceImpl newInstance(UserDao userDao) {
    return new UserLocalSourceImpl(userDao);
  }
}
