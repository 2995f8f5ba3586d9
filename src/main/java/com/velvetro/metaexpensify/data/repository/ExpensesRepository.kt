/*
 * Declares the expense operations of the data layer: list, fetch, delete, store and edit calls
 * that report through Flowable streams of per-operation result types, a Completable that writes
 * server expense items locally, and two Boolean queries each paired with a no-argument method.
 */
package com.velvetro.metaexpensify.data.repository

import android.content.Context

import com.velvetro.metaexpensify.data.model.result.ExpenseByIdResult
import com.velvetro.metaexpensify.data.model.result.ExpenseDeleteResult
import com.velvetro.metaexpensify.data.model.result.ExpenseEditResult
import com.velvetro.metaexpensify.data.model.result.ExpenseListResult
import com.velvetro.metaexpensify.data.model.result.ExpenseStoreResult
import com.velvetro.metaexpensify.data.model.retrofit.ParamsExpenseList
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseItem
import com.velvetro.metaexpensify.data.model.ui.ExpenseAddEditUiModel

import io.reactivex.Completable
import io.reactivex.Flowable

interface ExpensesRepository {
    fun markExpenseListRefreshNeeded()
    fun expenseListRefreshNeeded(): Boolean
    fun getExpenseList(params: ParamsExpenseList): Flowable<ExpenseListResult>
    fun updateLocalExpenseList(list: List<ResponseExpenseItem>): Completable
    fun getExpenseForId(id: Long): Flowable<ExpenseByIdResult>
    fun deleteExpenseForId(id: Long): Flowable<ExpenseDeleteResult>
    fun isFirstExpense(): Boolean
    fun setFirstExpenseFlagToFalse()
    fun storeExpense(context: Context, model: ExpenseAddEditUiModel): Flowable<ExpenseStoreResult>
    /**
     * Takes a Context like storeExpense, plus the id of the expense to change and a
     * deleteAttachment flag passed alongside the edited model.
     */
    fun editExpenseForId(
        context: Context,
        expenseId: Long,
        model: ExpenseAddEditUiModel,
        deleteAttachment: Boolean
    ): Flowable<ExpenseEditResult>
}
