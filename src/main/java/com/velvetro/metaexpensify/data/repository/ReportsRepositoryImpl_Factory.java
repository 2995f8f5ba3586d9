/*
 * Creates ReportsRepositoryImpl objects for Dagger from the authToken string and the local and
 * remote report sources. Each get() pulls one value from each provider and constructs a new
 * repository.
 */
package com.velvetro.metaexpensify.data.repository;

import com.velvetro.metaexpensify.data.source.ReportLocalSource;
import com.velvetro.metaexpensify.data.source.ReportRemoteSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportsRepositoryImpl_Factory implements Factory<ReportsRepositoryImpl> {
  /**
   * Only the value read at get() time reaches the repository, not the provider itself, so a later
   * token reaches only repositories built after it.
   */
  private final Provider<String> authTokenProvider;
  private final Provider<ReportLocalSource> reportLocalSourceProvider;
  private final Provider<ReportRemoteSource> reportRemoteSourceProvider;

  public ReportsRepositoryImpl_Factory(Provider<String> authTokenProvider, Provider<ReportLocalSource> reportLocalSourceProvider, Provider<ReportRemoteSource> reportRemoteSourceProvider) {
    this.authTokenProvider = authTokenProvider;
    this.reportLocalSourceProvider = reportLocalSourceProvider;
    this.reportRemoteSourceProvider = reportRemoteSourceProvider;
  }

  @Override
  public ReportsRepositoryImpl get() {
    return newInstance(authTokenProvider.get(), reportLocalSourceProvider.get(), reportRemoteSourceProvider.get());
  }

  public static ReportsRepositoryImpl_Factory create(Provider<String> authTokenProvider, Provider<ReportLocalSource> reportLocalSourceProvider, Provider<ReportRemoteSource> reportRemoteSourceProvider) {
    return new ReportsRepositoryImpl_Factory(authTokenProvider, reportLocalSourceProvider, reportRemoteSourceProvider);
  }

  /**
   * Builds from values already in hand, in the constructor's order: token, local source, remote
   * source.
   */
  public static ReportsRepositoryImpl newInstance(String authToken, ReportLocalSource reportLocalSource, ReportRemoteSource reportRemoteSource) {
    return new ReportsRepositoryImpl(authToken, reportLocalSource, reportRemoteSource);
  }
}
