/*
 * Tags the outcome of fetching one report by source, so callers can handle the network response
 * and the Room lookup in one exhaustive when.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.other.Result
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportByIdSuccess
import com.velvetro.metaexpensify.data.model.room.ReportRoom

sealed class ReportByIdResult {

    data class Remote(
        val result: NetworkResult<ResponseReportByIdSuccess, ResponseMessageOnlyFailure>
    ) : ReportByIdResult()

    /**
     * Local wraps a Result over a single Room report row.
     */
    data class Local(
        val result: Result<ReportRoom>
    ) : ReportByIdResult()

}
