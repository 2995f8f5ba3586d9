/*
 * Hands out NetworkingConcurrencyHelper objects built with the no-argument constructor, and get()
 * makes a new one on every call.
 */
package com.velvetro.metaexpensify.util;

import dagger.internal.Factory;

public final class NetworkingConcurrencyHelper_Factory implements Factory<NetworkingConcurrencyHelper> {
  @Override
  public NetworkingConcurrencyHelper get() {
    return newInstance();
  }

  public static NetworkingConcurrencyHelper_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NetworkingConcurrencyHelper newInstance() {
    return new NetworkingConcurrencyHelper();
  }

  /**
   * Class initialization builds this stateless factory once, on the first create call, and create
   * returns that same factory every time.
   */
  private static final class InstanceHolder {
    private static final NetworkingConcurrencyHelper_Factory INSTANCE = new NetworkingConcurrencyHelper_Factory();
  }
}
