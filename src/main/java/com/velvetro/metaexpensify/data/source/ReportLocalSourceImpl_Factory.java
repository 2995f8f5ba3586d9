/*
 * Supplies ReportLocalSourceImpl objects to Dagger using a Context and a ReportDao taken from two
 * providers. get() reads both providers, context first, on every call and hands the values to a
 * new source; the static create builds the factory itself, and newInstance builds a source
 * directly from values already in hand.
 */
package com.velvetro.metaexpensify.data.source;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportLocalSourceImpl_Factory implements Factory<ReportLocalSourceImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<ReportDao> reportDaoProvider;

  public ReportLocalSourceImpl_Factory(Provider<Context> contextProvider,
      Provider<ReportDao> reportDaoProvider) {
    this.contextProvider = contextProvider;
    this.reportDaoProvider = reportDaoProvider;
  }

  @Override
  public ReportLocalSourceImpl get() {
    return newInstance(contextProvider.get(), reportDaoProvider.get());
  }

  public static ReportLocalSourceImpl_Factory create(Provider<Context> contextProvider,
      Provider<ReportDao> reportDaoProvider) {
    return new ReportLocalSourceImpl_Factory(contextProvider, reportDaoProvider);
  }

  public static ReportLocalSourceImpl newInstance(Context context, ReportDao reportDao) {
    return new ReportLocalSourceImpl(context, reportDao);
  }
}
