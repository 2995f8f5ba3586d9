/*
 * Wraps the network outcome of the expense store request, typed with its success body and the
 * message-only failure body.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseStoreSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure

sealed class ExpenseStoreResult {

    data class Remote(
        val result: NetworkResult<ResponseExpenseStoreSuccess, ResponseMessageOnlyFailure>
    ) : ExpenseStoreResult()

}
