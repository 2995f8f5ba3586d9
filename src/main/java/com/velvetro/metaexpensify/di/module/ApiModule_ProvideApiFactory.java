/*
 * Supplies the Api to the injection graph by delegating to the shared
 * ApiModule.INSTANCE.provideApi. It feeds that method a UserAgentInterceptor resolved from the
 * stored provider each time get() runs.
 */
package com.velvetro.metaexpensify.di.module;

import com.velvetro.metaexpensify.data.source.Api;
import com.velvetro.metaexpensify.data.source.interceptor.UserAgentInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiModule_ProvideApiFactory implements Factory<Api> {
  private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;

  public ApiModule_ProvideApiFactory(
      Provider<UserAgentInterceptor> userAgentInterceptorProvider) {
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
  }

  @Override
  public Api get() {
    return provideApi(userAgentInterceptorProvider.get());
  }

  public static ApiModule_ProvideApiFactory create(
      Provider<UserAgentInterceptor> userAgentInterceptorProvider) {
    return new ApiModule_ProvideApiFactory(userAgentInterceptorProvider);
  }

  public static Api provideApi(UserAgentInterceptor userAgentInterceptor) {
    // The module result is checked before it is returned. A null Api raises a NullPointerException
    // with this message instead of reaching the places it is injected.
    return Preconditions.checkNotNull(ApiModule.INSTANCE.provideApi(userAgentInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
