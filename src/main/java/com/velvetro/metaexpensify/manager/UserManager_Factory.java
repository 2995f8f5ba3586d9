/*
 * Creates UserManager objects for the injection graph from five dependencies: an AuthRepository
 * and factories for the expense-report, category, currency and user components. The five providers
 * are stored at construction and queried only when get() runs; get() resolves all of them and
 * passes the results to newInstance. The static create wraps the providers in a new factory, while
 * the static newInstance skips providers and takes ready instances.
 */
package com.velvetro.metaexpensify.manager;

import com.velvetro.metaexpensify.data.repository.AuthRepository;
import com.velvetro.metaexpensify.di.component.CategoryComponent;
import com.velvetro.metaexpensify.di.component.CurrencyComponent;
import com.velvetro.metaexpensify.di.component.ExpenseReportComponent;
import com.velvetro.metaexpensify.di.component.UserComponent;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserManager_Factory implements Factory<UserManager> {
  private final Provider<AuthRepository> authRepositoryProvider;

  /**
   * Holds the provider for the ExpenseReportComponent.Factory handed to UserManager; the category,
   * currency and user component-factory providers below are kept the same way.
   */
  private final Provider<ExpenseReportComponent.Factory> expenseReportComponentFactoryProvider;

  private final Provider<CategoryComponent.Factory> categoryComponentFactoryProvider;

  private final Provider<CurrencyComponent.Factory> currencyComponentFactoryProvider;

  private final Provider<UserComponent.Factory> userComponentFactoryProvider;

  public UserManager_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<ExpenseReportComponent.Factory> expenseReportComponentFactoryProvider,
      Provider<CategoryComponent.Factory> categoryComponentFactoryProvider,
      Provider<CurrencyComponent.Factory> currencyComponentFactoryProvider,
      Provider<UserComponent.Factory> userComponentFactoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.expenseReportComponentFactoryProvider = expenseReportComponentFactoryProvider;
    this.categoryComponentFactoryProvider = categoryComponentFactoryProvider;
    this.currencyComponentFactoryProvider = currencyComponentFactoryProvider;
    this.userComponentFactoryProvider = userComponentFactoryProvider;
  }

  @Override
  public UserManager get() {
    // Providers are resolved left to right on every call, so each UserManager receives whatever
    // the providers return at that moment. Because all five argument types differ, a misordered
    // argument fails to compile.
    return newInstance(authRepositoryProvider.get(), expenseReportComponentFactoryProvider.get(), categoryComponentFactoryProvider.get(), currencyComponentFactoryProvider.get(), userComponentFactoryProvider.get());
  }

  public static UserManager_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<ExpenseReportComponent.Factory> expenseReportComponentFactoryProvider,
      Provider<CategoryComponent.Factory> categoryComponentFactoryProvider,
      Provider<CurrencyComponent.Factory> currencyComponentFactoryProvider,
      Provider<UserComponent.Factory> userComponentFactoryProvider) {
    return new UserManager_Factory(authRepositoryProvider, expenseReportComponentFactoryProvider, categoryComponentFactoryProvider, currencyComponentFactoryProvider, userComponentFactoryProvider);
  }

  /**
   * Builds a UserManager directly from instances already in hand; its parameter order mirrors the
   * UserManager constructor.
   */
  public static UserManager newInstance(AuthRepository authRepository,
      ExpenseReportComponent.Factory expenseReportComponentFactory,
      CategoryComponent.Factory categoryComponentFactory,
      CurrencyComponent.Factory currencyComponentFactory,
      UserComponent.Factory userComponentFactory) {
    return new UserManager(authRepository, expenseReportComponentFactory, categoryComponentFactory, currencyComponentFactory, userComponentFactory);
  }
}
