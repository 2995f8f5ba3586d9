/*
 * Fills reportsRepository and eventTracker on an existing ReportViewerVM. Two providers are kept
 * from construction, and injectMembers asks them for values only when called. The values are
 * passed, repository first, to two static setters that each assign one field.
 */
package com.velvetro.metaexpensify.viewmodel;

import com.velvetro.metaexpensify.data.repository.ReportsRepository;
import com.velvetro.metaexpensify.service.EventTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportViewerVM_MembersInjector implements MembersInjector<ReportViewerVM> {
  private final Provider<ReportsRepository> reportsRepositoryProvider;

  private final Provider<EventTracker> eventTrackerProvider;

  public ReportViewerVM_MembersInjector(Provider<ReportsRepository> reportsRepositoryProvider,
      Provider<EventTracker> eventTrackerProvider) {
    this.reportsRepositoryProvider = reportsRepositoryProvider;
    this.eventTrackerProvider = eventTrackerProvider;
  }

  public static MembersInjector<ReportViewerVM> create(
      Provider<ReportsRepository> reportsRepositoryProvider,
      Provider<EventTracker> eventTrackerProvider) {
    return new ReportViewerVM_MembersInjector(reportsRepositoryProvider, eventTrackerProvider);
  }

  @Override
  public void injectMembers(ReportViewerVM instance) {
    injectReportsRepository(instance, reportsRepositoryProvider.get());
    // Comes after the repository assignment, so if this provider throws, the repository stays set
    // and eventTracker keeps its old value.
    injectEventTracker(instance, eventTrackerProvider.get());
  }

  public static void injectReportsRepository(ReportViewerVM instance,
      ReportsRepository reportsRepository) {
    instance.reportsRepository = reportsRepository;
  }

  /**
   * Writes the field directly. Calling it alone lets a caller swap in a different EventTracker
   * without touching the repository.
   */
  public static void injectEventTracker(ReportViewerVM instance, EventTracker eventTracker) {
    instance.eventTracker = eventTracker;
  }
}
