/*
 * Wraps the network outcome of deleting an expense; with a single Remote case, a when over it
 * needs only one branch.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseDeleteSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure

sealed class ExpenseDeleteResult {

    data class Remote(
        val result: NetworkResult<ResponseExpenseDeleteSuccess, ResponseMessageOnlyFailure>
    ) : ExpenseDeleteResult()

}
