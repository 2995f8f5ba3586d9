/*
 * Declares the server calls for expenses: listing, fetching one, storing, updating and deleting.
 * Every call takes the user token and emits a NetworkResult that holds either the call's own typed
 * success body or a ResponseMessageOnlyFailure. Callers can therefore handle server-reported
 * failures as values of one shared type.
 */
package com.velvetro.metaexpensify.data.source

import android.content.Context

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.ParamsExpenseList
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseByIdSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseDeleteSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseListSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseStoreSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseUpdateSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure
import com.velvetro.metaexpensify.data.model.ui.ExpenseAddEditUiModel

import io.reactivex.Single

/**
 * Interface, which defines event, which could be obtained from server for expense list and by id
 */
interface ExpenseRemoteSource {

    fun getExpenseList(
        token: String,
        params: ParamsExpenseList
    ): Single<NetworkResult<ResponseExpenseListSuccess, ResponseMessageOnlyFailure>>

    fun getExpenseById(
        token: String,
        expenseId: Long,
    ): Single<NetworkResult<ResponseExpenseByIdSuccess, ResponseMessageOnlyFailure>>

    /**
     * Store and update take a Context alongside the UI model, while fetch and delete need only the
     * token and an id.
     */
    fun storeExpense(
        context: Context,
        token: String,
        expenseModel: ExpenseAddEditUiModel
    ): Single<NetworkResult<ResponseExpenseStoreSuccess, ResponseMessageOnlyFailure>>

    /**
     * deleteAttachment is passed as its own flag beside the model rather than read from it.
     */
    fun updateExpense(
        context: Context,
        token: String,
        expenseId: Long,
        expenseModel: ExpenseAddEditUiModel,
        deleteAttachment: Boolean
    ): Single<NetworkResult<ResponseExpenseUpdateSuccess, ResponseMessageOnlyFailure>>

    fun deleteExpense(
        token: String,
        expenseId: Long
    ): Single<NetworkResult<ResponseExpenseDeleteSuccess, ResponseMessageOnlyFailure>>
}
