/*
 * Reads and replaces cached expenses through the DAO and keeps a per-token "first expense" flag in
 * private shared preferences. Reads go straight to the DAO. Replacement clears the token's old
 * rows before inserting the new list.
 */
package com.velvetro.metaexpensify.data.source

import android.content.Context
import android.content.SharedPreferences

import com.velvetro.metaexpensify.data.model.room.ExpenseRoom
import com.velvetro.metaexpensify.util.FormatHelper

import io.reactivex.Completable

import javax.inject.Inject

/**
 * Implementation of [ExpenseLocalSource] using Room as underlying data source
 */
class ExpenseLocalSourceImpl @Inject constructor(
    private val context: Context,
    private val expenseDao: ExpenseDao
) : ExpenseLocalSource {

    private val logTag = this::class.java.simpleName

    override fun getExpenseListForToken(token: String) = expenseDao.getExpenseListForToken(token)

    override fun getExpenseForId(token: String, id: Long) = expenseDao.getExpenseForId(token, id)

    /**
     * andThen subscribes to the insert only after the clear completes; if the clear fails, the
     * insert never runs.
     */
    override fun replaceLocalExpenseListForToken(token: String, list: List<ExpenseRoom>): Completable =
        expenseDao.clearExpenseListForToken(token).andThen(expenseDao.insertExpenseList(list))

    /**
     * Defaults to true, so a token with no stored flag counts as first until
     * setFirstExpenseFlagToFalse writes false under the same token-scoped key.
     */
    override fun isFirstExpense(authToken: String) = getExpensePrefs().getBoolean(FormatHelper.constructAuthorizedKey(authToken, "first_expense"), true)

    override fun setFirstExpenseFlagToFalse(authToken: String) {
        getExpensePrefs().edit()
            .putBoolean(
                FormatHelper.constructAuthorizedKey(
                    authToken,
                    "first_expense"
                ), false
            )
            .apply()
    }

    private fun getExpensePrefs(): SharedPreferences = context.getSharedPreferences("expense_prefs", Context.MODE_PRIVATE)
}
