/*
 * Fills three fields of an ExpenseAddEditVM that already exists: expensesRepository,
 * reportsRepository and eventTracker. The constructor and create only keep the three providers.
 * injectMembers asks each provider for a value at call time and passes it to the matching static
 * method, which assigns one field. Because values are fetched per call, one injector can fill many
 * view models, and each gets what the providers return at that moment.
 */
package com.velvetro.metaexpensify.viewmodel;

import com.velvetro.metaexpensify.data.repository.ExpensesRepository;
import com.velvetro.metaexpensify.data.repository.ReportsRepository;
import com.velvetro.metaexpensify.service.EventTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExpenseAddEditVM_MembersInjector implements MembersInjector<ExpenseAddEditVM> {
  private final Provider<ExpensesRepository> expensesRepositoryProvider;

  private final Provider<ReportsRepository> reportsRepositoryProvider;

  private final Provider<EventTracker> eventTrackerProvider;

  public ExpenseAddEditVM_MembersInjector(Provider<ExpensesRepository> expensesRepositoryProvider,
      Provider<ReportsRepository> reportsRepositoryProvider,
      Provider<EventTracker> eventTrackerProvider) {
    this.expensesRepositoryProvider = expensesRepositoryProvider;
    this.reportsRepositoryProvider = reportsRepositoryProvider;
    this.eventTrackerProvider = eventTrackerProvider;
  }

  public static MembersInjector<ExpenseAddEditVM> create(
      Provider<ExpensesRepository> expensesRepositoryProvider,
      Provider<ReportsRepository> reportsRepositoryProvider,
      Provider<EventTracker> eventTrackerProvider) {
    return new ExpenseAddEditVM_MembersInjector(expensesRepositoryProvider, reportsRepositoryProvider, eventTrackerProvider);
  }

  @Override
  public void injectMembers(ExpenseAddEditVM instance) {
    // Fields are filled in a fixed order of expenses, reports and then tracker. If a later
    // provider throws, the earlier fields stay assigned and the remaining ones keep their old
    // values.
    injectExpensesRepository(instance, expensesRepositoryProvider.get());
    injectReportsRepository(instance, reportsRepositoryProvider.get());
    injectEventTracker(instance, eventTrackerProvider.get());
  }

  /**
   * Each of the three static setters writes one field and nothing else, so a caller can fill any
   * subset by hand.
   */
  public static void injectExpensesRepository(ExpenseAddEditVM instance,
      ExpensesRepository expensesRepository) {
    instance.expensesRepository = expensesRepository;
  }

  public static void injectReportsRepository(ExpenseAddEditVM instance,
      ReportsRepository reportsRepository) {
    instance.reportsRepository = reportsRepository;
  }

  public static void injectEventTracker(ExpenseAddEditVM instance, EventTracker eventTracker) {
    instance.eventTracker = eventTracker;
  }
}
