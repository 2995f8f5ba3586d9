/*
 * Fills the userManager field of a MainActivity that already exists: injectMembers takes one value
 * from the stored UserManager provider and passes it to the static injectUserManager, which
 * assigns the field.
 */
package com.velvetro.metaexpensify.view;

import com.velvetro.metaexpensify.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<UserManager> userManagerProvider;

  public MainActivity_MembersInjector(Provider<UserManager> userManagerProvider) {
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<UserManager> userManagerProvider) {
    return new MainActivity_MembersInjector(userManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectUserManager(instance, userManagerProvider.get());
  }

  /**
   * This assigns the field directly, so the field must be visible from this package; a caller can
   * use it alone with a UserManager it already holds, without any provider.
   */
  public static void injectUserManager(MainActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }
}
