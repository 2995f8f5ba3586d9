/*
 * Supplies AuthLocalSourceImpl to Dagger from a Context provider, building a new local source on
 * every get().
 */
package com.velvetro.metaexpensify.data.source;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthLocalSourceImpl_Factory implements Factory<AuthLocalSourceImpl> {
  private final Provider<Context> contextProvider;

  public AuthLocalSourceImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthLocalSourceImpl get() {
    return newInstance(contextProvider.get());
  }

  public static AuthLocalSourceImpl_Factory create(Provider<Context> contextProvider) {
    return new AuthLocalSourceImpl_Factory(contextProvider);
  }

  /**
   * Builds directly when a Context is already at hand, without the provider.
   */
  public static AuthLocalSourceImpl newInstance(Context context) {
    return new AuthLocalSourceImpl(context);
  }
}
