/*
 * Remote here wraps a single-type Result of the success body, not the two-type NetworkResult used
 * by the other expense results.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseListForReportSuccess

sealed class ExpenseListForReportResult {

    data class Remote(
        val result: com.velvetro.metaexpensify.data.model.other.Result<ResponseExpenseListForReportSuccess>
    ) : ExpenseListForReportResult()

}
