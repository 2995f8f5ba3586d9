/*
 * Fills two fields, userManager and eventTracker, on an AuthorizationVM that already exists. The
 * two providers are kept from the constructor or from create, and nothing is fetched until
 * injectMembers runs. Then each provider is asked for a value in turn, and that value goes to the
 * matching static method, which assigns the field.
 */
package com.velvetro.metaexpensify.viewmodel;

import com.velvetro.metaexpensify.manager.UserManager;
import com.velvetro.metaexpensify.service.EventTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthorizationVM_MembersInjector implements MembersInjector<AuthorizationVM> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<EventTracker> eventTrackerProvider;

  public AuthorizationVM_MembersInjector(Provider<UserManager> userManagerProvider,
      Provider<EventTracker> eventTrackerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.eventTrackerProvider = eventTrackerProvider;
  }

  public static MembersInjector<AuthorizationVM> create(Provider<UserManager> userManagerProvider,
      Provider<EventTracker> eventTrackerProvider) {
    return new AuthorizationVM_MembersInjector(userManagerProvider, eventTrackerProvider);
  }

  @Override
  public void injectMembers(AuthorizationVM instance) {
    injectUserManager(instance, userManagerProvider.get());
    // The user manager is set before the event tracker, so if the second provider throws,
    // userManager is already assigned and eventTracker is left as it was.
    injectEventTracker(instance, eventTrackerProvider.get());
  }

  public static void injectUserManager(AuthorizationVM instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectEventTracker(AuthorizationVM instance, EventTracker eventTracker) {
    instance.eventTracker = eventTracker;
  }
}
