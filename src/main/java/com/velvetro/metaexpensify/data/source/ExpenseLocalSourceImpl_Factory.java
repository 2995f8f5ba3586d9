/*
 * Dagger factory that builds an ExpenseLocalSourceImpl from an Android Context and an ExpenseDao.
 * get() pulls one value from each provider, the context first and then the DAO, and constructs a
 * new instance on every call. newInstance takes both values directly in the same argument order,
 * and create wraps the two providers into a factory.
 */
package com.velvetro.metaexpensify.data.source;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExpenseLocalSourceImpl_Factory implements Factory<ExpenseLocalSourceImpl> {
  private final Provider<Context> contextProvider;
  private final Provider<ExpenseDao> expenseDaoProvider;

  public ExpenseLocalSourceImpl_Factory(Provider<Context> contextProvider, Provider<ExpenseDao> expenseDaoProvider) {
    this.contextProvider = contextProvider;
    this.expenseDaoProvider = expenseDaoProvider;
  }

  @Override
  public ExpenseLocalSourceImpl get() {
    return newInstance(contextProvider.get(), expenseDaoProvider.get());
  }

  public static ExpenseLocalSourceImpl_Factory create(Provider<Context> contextProvider, Provider<ExpenseDao> expenseDaoProvider) {
    return new ExpenseLocalSourceImpl_Factory(contextProvider, expenseDaoProvider);
  }

  public static ExpenseLocalSourceImpl newInstance(Context context, ExpenseDao expenseDao) {
    return new ExpenseLocalSourceImpl(context, expenseDao);
  }
}
