/*
 * Tags the outcome of loading a list of expenses by source, so callers can handle the network
 * response and the Room rows in one exhaustive when.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseListSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure
import com.velvetro.metaexpensify.data.model.room.ExpenseRoom

sealed class ExpenseListResult {

    data class Remote(
        val result: NetworkResult<ResponseExpenseListSuccess, ResponseMessageOnlyFailure>
    ) : ExpenseListResult()

    /**
     * Local wraps a Result over a whole list of Room expense rows.
     */
    data class Local(
        val result: com.velvetro.metaexpensify.data.model.other.Result<List<ExpenseRoom>>
    ) : ExpenseListResult()

}
