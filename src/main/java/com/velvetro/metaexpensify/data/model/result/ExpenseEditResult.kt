/*
 * Wraps the network outcome of updating an expense, typed with the update success body and the
 * message-only failure body.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseUpdateSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure

sealed class ExpenseEditResult {

    data class Remote(
        val result: NetworkResult<ResponseExpenseUpdateSuccess, ResponseMessageOnlyFailure>
    ) : ExpenseEditResult()

}
