/*
 * Supplies AuthRepositoryImpl to Dagger from three providers: the local auth source, the remote
 * auth source and the networking concurrency helper. create() only stores the providers. Each
 * get() pulls one value from every provider and passes them to newInstance in the order of the
 * AuthRepositoryImpl constructor.
 */
package com.velvetro.metaexpensify.data.repository;

import com.velvetro.metaexpensify.data.source.AuthLocalSource;
import com.velvetro.metaexpensify.data.source.AuthRemoteSource;
import com.velvetro.metaexpensify.util.NetworkingConcurrencyHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthRepositoryImpl_Factory implements Factory<AuthRepositoryImpl> {
  private final Provider<AuthLocalSource> authLocalSourceProvider;
  private final Provider<AuthRemoteSource> authRemoteSourceProvider;
  private final Provider<NetworkingConcurrencyHelper> networkingConcurrencyHelperProvider;

  public AuthRepositoryImpl_Factory(Provider<AuthLocalSource> authLocalSourceProvider, Provider<AuthRemoteSource> authRemoteSourceProvider, Provider<NetworkingConcurrencyHelper> networkingConcurrencyHelperProvider) {
    this.authLocalSourceProvider = authLocalSourceProvider;
    this.authRemoteSourceProvider = authRemoteSourceProvider;
    this.networkingConcurrencyHelperProvider = networkingConcurrencyHelperProvider;
  }

  @Override
  public AuthRepositoryImpl get() {
    // Providers are read in argument order, and each call builds a new repository. The three
    // dependencies are shared only if their providers return the same objects.
    return newInstance(authLocalSourceProvider.get(), authRemoteSourceProvider.get(), networkingConcurrencyHelperProvider.get());
  }

  public static AuthRepositoryImpl_Factory create(Provider<AuthLocalSource> authLocalSourceProvider, Provider<AuthRemoteSource> authRemoteSourceProvider, Provider<NetworkingConcurrencyHelper> networkingConcurrencyHelperProvider) {
    return new AuthRepositoryImpl_Factory(authLocalSourceProvider, authRemoteSourceProvider, networkingConcurrencyHelperProvider);
  }

  /**
   * Builds directly from ready dependencies and skips the providers.
   */
  public static AuthRepositoryImpl newInstance(AuthLocalSource authLocalSource, AuthRemoteSource authRemoteSource, NetworkingConcurrencyHelper networkingConcurrencyHelper) {
    return new AuthRepositoryImpl(authLocalSource, authRemoteSource, networkingConcurrencyHelper);
  }
}
