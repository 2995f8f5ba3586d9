/*
 * Tags the outcome of fetching one expense by source: Remote holds the network outcome with its
 * success and message-only failure bodies, and Local holds a Result over one Room expense row.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.other.Result
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseByIdSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure
import com.velvetro.metaexpensify.data.model.room.ExpenseRoom

sealed class ExpenseByIdResult {

    data class Remote(
        val result: NetworkResult<ResponseExpenseByIdSuccess, ResponseMessageOnlyFailure>
    ) : ExpenseByIdResult()

    data class Local(
        val result: Result<ExpenseRoom>
    ) : ExpenseByIdResult()

}
