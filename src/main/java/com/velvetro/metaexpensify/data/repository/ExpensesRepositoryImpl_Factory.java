/*
 * Hands Dagger new ExpensesRepositoryImpl objects built from the authToken string and the local
 * and remote expense sources. Each get() queries the three providers once and passes the results
 * to newInstance, which calls the constructor.
 */
package com.velvetro.metaexpensify.data.repository;

import com.velvetro.metaexpensify.data.source.ExpenseLocalSource;
import com.velvetro.metaexpensify.data.source.ExpenseRemoteSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExpensesRepositoryImpl_Factory implements Factory<ExpensesRepositoryImpl> {
  /**
   * The String is read from its provider at build time, so each repository keeps the token current
   * at that moment.
   */
  private final Provider<String> authTokenProvider;
  private final Provider<ExpenseLocalSource> expenseLocalSourceProvider;
  private final Provider<ExpenseRemoteSource> expenseRemoteSourceProvider;

  public ExpensesRepositoryImpl_Factory(Provider<String> authTokenProvider, Provider<ExpenseLocalSource> expenseLocalSourceProvider, Provider<ExpenseRemoteSource> expenseRemoteSourceProvider) {
    this.authTokenProvider = authTokenProvider;
    this.expenseLocalSourceProvider = expenseLocalSourceProvider;
    this.expenseRemoteSourceProvider = expenseRemoteSourceProvider;
  }

  @Override
  public ExpensesRepositoryImpl get() {
    return newInstance(authTokenProvider.get(), expenseLocalSourceProvider.get(), expenseRemoteSourceProvider.get());
  }

  public static ExpensesRepositoryImpl_Factory create(Provider<String> authTokenProvider, Provider<ExpenseLocalSource> expenseLocalSourceProvider, Provider<ExpenseRemoteSource> expenseRemoteSourceProvider) {
    return new ExpensesRepositoryImpl_Factory(authTokenProvider, expenseLocalSourceProvider, expenseRemoteSourceProvider);
  }

  /**
   * For callers that already hold the three values; the argument order must match the
   * ExpensesRepositoryImpl constructor.
   */
  public static ExpensesRepositoryImpl newInstance(String authToken, ExpenseLocalSource expenseLocalSource, ExpenseRemoteSource expenseRemoteSource) {
    return new ExpensesRepositoryImpl(authToken, expenseLocalSource, expenseRemoteSource);
  }
}
