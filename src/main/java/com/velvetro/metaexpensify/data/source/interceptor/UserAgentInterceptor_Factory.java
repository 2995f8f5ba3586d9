/*
 * Supplies UserAgentInterceptor instances to the injection graph: get() takes a UserAgent from the
 * stored provider and passes it to newInstance, which calls the constructor.
 */
package com.velvetro.metaexpensify.data.source.interceptor;

import com.velvetro.metaexpensify.data.model.other.UserAgent;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserAgentInterceptor_Factory implements Factory<UserAgentInterceptor> {
  private final Provider<UserAgent> userAgentProvider;

  public UserAgentInterceptor_Factory(Provider<UserAgent> userAgentProvider) {
    this.userAgentProvider = userAgentProvider;
  }

  @Override
  public UserAgentInterceptor get() {
    return newInstance(userAgentProvider.get());
  }

  public static UserAgentInterceptor_Factory create(Provider<UserAgent> userAgentProvider) {
    return new UserAgentInterceptor_Factory(userAgentProvider);
  }

  /**
   * Static route that skips the provider, for callers that already hold a UserAgent.
   */
  public static UserAgentInterceptor newInstance(UserAgent userAgent) {
    return new UserAgentInterceptor(userAgent);
  }
}
