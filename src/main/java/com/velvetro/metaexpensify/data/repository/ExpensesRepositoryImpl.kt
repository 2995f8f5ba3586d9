/*
 * Serves expense data for the single user identified by authToken, merging a local cache source
 * and a remote source. Every read or write returns a Flowable that emits a Loading marker before
 * each source's result. Single.concat or Maybe.concat subscribes to each part in turn, so the
 * local value reaches subscribers before the remote request starts. An in-memory refreshNeeded
 * flag records that the list is stale until the first page is next requested.
 */
package com.velvetro.metaexpensify.data.repository

import android.content.Context

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.other.Result
import com.velvetro.metaexpensify.data.model.result.ExpenseByIdResult
import com.velvetro.metaexpensify.data.model.result.ExpenseDeleteResult
import com.velvetro.metaexpensify.data.model.result.ExpenseEditResult
import com.velvetro.metaexpensify.data.model.result.ExpenseListResult
import com.velvetro.metaexpensify.data.model.result.ExpenseStoreResult
import com.velvetro.metaexpensify.data.model.retrofit.ParamsExpenseList
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseItem
import com.velvetro.metaexpensify.data.model.ui.ExpenseAddEditUiModel
import com.velvetro.metaexpensify.data.source.ExpenseLocalSource
import com.velvetro.metaexpensify.data.source.ExpenseRemoteSource
import com.velvetro.metaexpensify.util.Converter
import com.velvetro.metaexpensify.util.LogUtils

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

import javax.inject.Inject

class ExpensesRepositoryImpl @Inject constructor(
    private val authToken: String,
    private val expenseLocalSource: ExpenseLocalSource, private val expenseRemoteSource: ExpenseRemoteSource
) : ExpensesRepository {

    val logTag: String = javaClass.simpleName
    /**
     * Kept only in memory and starts false; markExpenseListRefreshNeeded sets it and only a page-1
     * getExpenseList call clears it.
     */
    private var refreshNeeded = false

    init {
        LogUtils.logInfo(logTag, "Init")
    }

    override fun markExpenseListRefreshNeeded() {
        refreshNeeded = true
    }

    override fun expenseListRefreshNeeded(): Boolean {
        return refreshNeeded
    }


    /**
     * First-expense state is stored per token in the local source, so each token has its own flag.
     */
    override fun isFirstExpense(): Boolean {
        return expenseLocalSource.isFirstExpense(authToken)
    }


    override fun setFirstExpenseFlagToFalse() {
        expenseLocalSource.setFirstExpenseFlagToFalse(authToken)
    }

    override fun getExpenseList(params: ParamsExpenseList): Flowable<ExpenseListResult> {
        LogUtils.logInfo(logTag, "ExpenseList requested.")

        // Only the first page reads the cache: it emits Local Loading, the cached list, Remote
        // Loading, then the network result in that order. Concat stops at the first error, so if
        // the local read fails, the remote request is never made.
        if (params.page == 1) {
            // Cleared when the Flowable is built, not when data arrives, so a caller polling
            // expenseListRefreshNeeded sees false even if the load later fails.
            refreshNeeded = false
            return Single.concat(
                Single.just(ExpenseListResult.Local(Result.Loading)),
                expenseLocalSource.getExpenseListForToken(authToken).map { expenseList ->
                    ExpenseListResult.Local(Result.Success(expenseList))
                },
                Single.just(ExpenseListResult.Remote(NetworkResult.Loading)),
                expenseRemoteSource.getExpenseList(authToken, params).map { networkResult ->
                    ExpenseListResult.Remote(networkResult)
                }
            )
        } else {
            // Later pages skip the cache and emit only Remote Loading and then the network result.
            return Single.concat(
                Single.just(ExpenseListResult.Remote(NetworkResult.Loading)),
                expenseRemoteSource.getExpenseList(authToken, params).map { networkResult ->
                    ExpenseListResult.Remote(networkResult)
                }
            )
        }
    }

    override fun updateLocalExpenseList(list: List<ResponseExpenseItem>): Completable {
        // Items the converter maps to null are dropped before the local list is replaced under
        // this token.
        return expenseLocalSource.replaceLocalExpenseListForToken(authToken, list.mapNotNull {
            Converter.convertExpResponseItemToExpRoomItem(authToken, it)
        })
    }

    override fun storeExpense(
        context: Context,
        model: ExpenseAddEditUiModel
    ): Flowable<ExpenseStoreResult> {
        LogUtils.logInfo(logTag, "Expense store requested.")
        // Writes go only to the remote source, and nothing is written locally. Callers would need
        // updateLocalExpenseList or a reload to refresh the cache.
        return Single.concat(
            Single.just(ExpenseStoreResult.Remote(NetworkResult.Loading)),
            expenseRemoteSource.storeExpense(context, authToken, model).map { networkResult ->
                ExpenseStoreResult.Remote(networkResult)
            }
        )
    }

    override fun editExpenseForId(
        context: Context,
        expenseId: Long,
        model: ExpenseAddEditUiModel,
        deleteAttachment: Boolean
    ): Flowable<ExpenseEditResult> {
        LogUtils.logInfo(logTag, "Expense edit requested.")
        return Single.concat(
            Single.just(ExpenseEditResult.Remote(NetworkResult.Loading)),
            expenseRemoteSource.updateExpense(
                context,
                authToken,
                expenseId,
                model,
                deleteAttachment
            ).map { networkResult ->
                ExpenseEditResult.Remote(networkResult)
            }
        )
    }

    /**
     * Same Loading-then-result shape as store and edit, with no local deletion here.
     */
    override fun deleteExpenseForId(id: Long): Flowable<ExpenseDeleteResult> {
        LogUtils.logInfo(logTag, "Expense delete requested.")
        return Single.concat(
            Single.just(ExpenseDeleteResult.Remote(NetworkResult.Loading)),
            expenseRemoteSource.deleteExpense(authToken, id).map { networkResult ->
                ExpenseDeleteResult.Remote(networkResult)
            }
        )
    }

    override fun getExpenseForId(id: Long): Flowable<ExpenseByIdResult> {
        LogUtils.logInfo(logTag, "Expense for id $id requested.")
        // If no cached expense exists, the local Maybe completes empty, so Local Loading is
        // followed directly by Remote Loading with no Local Success, and the remote fetch still
        // runs.
        return Maybe.concat(
            Maybe.just(ExpenseByIdResult.Local(Result.Loading)),
            expenseLocalSource.getExpenseForId(authToken, id).map { expense ->
                ExpenseByIdResult.Local(Result.Success(expense))
            },
            Maybe.just(ExpenseByIdResult.Remote(NetworkResult.Loading)),
            expenseRemoteSource.getExpenseById(authToken, id).toMaybe().map<ExpenseByIdResult>
                { networkResult ->
                ExpenseByIdResult.Remote(networkResult)
            }
        )
    }

}
