/*
 * Gives Dagger UserRepositoryImpl objects assembled from the authToken string and the local and
 * remote user sources. create() keeps the providers, and every get() builds a fresh repository
 * from their current values.
 */
package com.velvetro.metaexpensify.data.repository;

import com.velvetro.metaexpensify.data.source.UserLocalSource;
import com.velvetro.metaexpensify.data.source.UserRemoteSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRepositoryImpl_Factory implements Factory<UserRepositoryImpl> {
  /**
   * Read as a value on each get(), so the token is fixed for each repository instance.
   */
  private final Provider<String> authTokenProvider;
  private final Provider<UserLocalSource> userLocalSourceProvider;
  private final Provider<UserRemoteSource> userRemoteSourceProvider;

  public UserRepositoryImpl_Factory(Provider<String> authTokenProvider, Provider<UserLocalSource> userLocalSourceProvider, Provider<UserRemoteSource> userRemoteSourceProvider) {
    this.authTokenProvider = authTokenProvider;
    this.userLocalSourceProvider = userLocalSourceProvider;
    this.userRemoteSourceProvider = userRemoteSourceProvider;
  }

  @Override
  public UserRepositoryImpl get() {
    // The providers are called in the listed order, which is also the order of the constructor's
    // parameters.
    return newInstance(authTokenProvider.get(), userLocalSourceProvider.get(), userRemoteSourceProvider.get());
  }

  public static UserRepositoryImpl_Factory create(Provider<String> authTokenProvider, Provider<UserLocalSource> userLocalSourceProvider, Provider<UserRemoteSource> userRemoteSourceProvider) {
    return new UserRepositoryImpl_Factory(authTokenProvider, userLocalSourceProvider, userRemoteSourceProvider);
  }

  /**
   * Bypasses the providers.
   */
  public static UserRepositoryImpl newInstance(String authToken, UserLocalSource userLocalSource, UserRemoteSource userRemoteSource) {
    return new UserRepositoryImpl(authToken, userLocalSource, userRemoteSource);
  }
}
