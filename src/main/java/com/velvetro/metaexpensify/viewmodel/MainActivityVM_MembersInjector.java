/*
 * Fills two fields of an existing MainActivityVM: appRepository, and an AmplitudeClient set
 * directly rather than behind a tracker type. Both providers are stored when the injector is made
 * and queried only inside injectMembers. Each value is passed to a static setter that assigns one
 * field.
 */
package com.velvetro.metaexpensify.viewmodel;

import com.amplitude.api.AmplitudeClient;
import com.velvetro.metaexpensify.data.repository.AppRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivityVM_MembersInjector implements MembersInjector<MainActivityVM> {
  private final Provider<AppRepository> appRepositoryProvider;

  private final Provider<AmplitudeClient> amplitudeClientProvider;

  public MainActivityVM_MembersInjector(Provider<AppRepository> appRepositoryProvider,
      Provider<AmplitudeClient> amplitudeClientProvider) {
    this.appRepositoryProvider = appRepositoryProvider;
    this.amplitudeClientProvider = amplitudeClientProvider;
  }

  public static MembersInjector<MainActivityVM> create(
      Provider<AppRepository> appRepositoryProvider,
      Provider<AmplitudeClient> amplitudeClientProvider) {
    return new MainActivityVM_MembersInjector(appRepositoryProvider, amplitudeClientProvider);
  }

  @Override
  public void injectMembers(MainActivityVM instance) {
    injectAppRepository(instance, appRepositoryProvider.get());
    // Set second, after appRepository, so a failure in this provider leaves appRepository assigned
    // and amplitudeClient unchanged.
    injectAmplitudeClient(instance, amplitudeClientProvider.get());
  }

  public static void injectAppRepository(MainActivityVM instance, AppRepository appRepository) {
    instance.appRepository = appRepository;
  }

  /**
   * Stores the client as given. Any later use of the field sees this exact object until something
   * assigns it again.
   */
  public static void injectAmplitudeClient(MainActivityVM instance,
      AmplitudeClient amplitudeClient) {
    instance.amplitudeClient = amplitudeClient;
  }
}
