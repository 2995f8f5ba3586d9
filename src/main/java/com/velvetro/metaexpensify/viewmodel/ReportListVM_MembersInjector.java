/*
 * Fills reportsRepository and eventTracker on a ReportListVM that already exists. The injector
 * keeps one provider per field. Each injectMembers call asks both providers for values, repository
 * first, and passes each value to the static setter that writes its field.
 */
package com.velvetro.metaexpensify.viewmodel;

import com.velvetro.metaexpensify.data.repository.ReportsRepository;
import com.velvetro.metaexpensify.service.EventTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportListVM_MembersInjector implements MembersInjector<ReportListVM> {
  private final Provider<ReportsRepository> reportsRepositoryProvider;

  private final Provider<EventTracker> eventTrackerProvider;

  public ReportListVM_MembersInjector(Provider<ReportsRepository> reportsRepositoryProvider,
      Provider<EventTracker> eventTrackerProvider) {
    this.reportsRepositoryProvider = reportsRepositoryProvider;
    this.eventTrackerProvider = eventTrackerProvider;
  }

  public static MembersInjector<ReportListVM> create(
      Provider<ReportsRepository> reportsRepositoryProvider,
      Provider<EventTracker> eventTrackerProvider) {
    return new ReportListVM_MembersInjector(reportsRepositoryProvider, eventTrackerProvider);
  }

  @Override
  public void injectMembers(ReportListVM instance) {
    injectReportsRepository(instance, reportsRepositoryProvider.get());
    // The tracker is fetched only after the repository field is written. If this provider throws,
    // the view model ends up with a repository but with its tracker field unchanged.
    injectEventTracker(instance, eventTrackerProvider.get());
  }

  /**
   * Static, so a caller holding its own ReportsRepository can set the field without building an
   * injector.
   */
  public static void injectReportsRepository(ReportListVM instance,
      ReportsRepository reportsRepository) {
    instance.reportsRepository = reportsRepository;
  }

  public static void injectEventTracker(ReportListVM instance, EventTracker eventTracker) {
    instance.eventTracker = eventTracker;
  }
}
