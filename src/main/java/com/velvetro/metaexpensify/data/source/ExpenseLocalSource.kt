package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.room.ExpenseRoom

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * Interface, which defines event, which could be obtained from DB for expense
 * Can be used for receiving, inserting and replacing operations, by filtering data by user token
 */
interface ExpenseLocalSource {

    fun getExpenseListForToken(token: String): Single<List<ExpenseRoom>>

    fun getExpenseForId(token: String, id: Long): Maybe<ExpenseRoom>

    /**
     * Replaces every stored expense for this token; an empty list leaves the token with no
     * expenses.
     */
    fun replaceLocalExpenseListForToken(token: String, list: List<ExpenseRoom>): Completable

    /**
     * Per-token flag that stays true until setFirstExpenseFlagToFalse is called with the same
     * token.
     */
    fun isFirstExpense(authToken: String): Boolean

    fun setFirstExpenseFlagToFalse(authToken: String)
}
