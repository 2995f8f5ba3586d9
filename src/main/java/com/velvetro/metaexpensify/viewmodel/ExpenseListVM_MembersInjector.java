/*
 * Fills the expensesRepository and eventTracker fields on an existing ExpenseListVM. The injector
 * holds one provider per field. injectMembers queries them when it is called and hands each value
 * to its static setter, which assigns the field directly.
 */
package com.velvetro.metaexpensify.viewmodel;

import com.velvetro.metaexpensify.data.repository.ExpensesRepository;
import com.velvetro.metaexpensify.service.EventTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExpenseListVM_MembersInjector implements MembersInjector<ExpenseListVM> {
  private final Provider<ExpensesRepository> expensesRepositoryProvider;

  private final Provider<EventTracker> eventTrackerProvider;

  public ExpenseListVM_MembersInjector(Provider<ExpensesRepository> expensesRepositoryProvider,
      Provider<EventTracker> eventTrackerProvider) {
    this.expensesRepositoryProvider = expensesRepositoryProvider;
    this.eventTrackerProvider = eventTrackerProvider;
  }

  public static MembersInjector<ExpenseListVM> create(
      Provider<ExpensesRepository> expensesRepositoryProvider,
      Provider<EventTracker> eventTrackerProvider) {
    return new ExpenseListVM_MembersInjector(expensesRepositoryProvider, eventTrackerProvider);
  }

  @Override
  public void injectMembers(ExpenseListVM instance) {
    injectExpensesRepository(instance, expensesRepositoryProvider.get());
    // Runs after the repository is set. If the tracker provider fails here, the view model keeps
    // its repository but no newly assigned tracker.
    injectEventTracker(instance, eventTrackerProvider.get());
  }

  /**
   * Being static, this assigns the field from any caller that holds a repository, with no provider
   * involved.
   */
  public static void injectExpensesRepository(ExpenseListVM instance,
      ExpensesRepository expensesRepository) {
    instance.expensesRepository = expensesRepository;
  }

  public static void injectEventTracker(ExpenseListVM instance, EventTracker eventTracker) {
    instance.eventTracker = eventTracker;
  }
}
