/*
 * Declares the Room queries for expenses, each scoped by user token; ExpenseLocalSourceImpl chains
 * clear and insert to replace a token's list.
 */
package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.room.ExpenseRoom

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * DB interface to query expense data
 */
interface ExpenseDao {

    fun getExpenseListForToken(token: String): Single<List<ExpenseRoom>>

    fun getExpenseForId(token: String, id: Long): Maybe<ExpenseRoom>

    fun clearExpenseListForToken(token: String): Completable

    fun insertExpenseList(list: List<ExpenseRoom>): Completable
}
