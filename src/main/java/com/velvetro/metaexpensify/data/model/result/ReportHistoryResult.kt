/*
 * Sealed type with one case, Remote, holding a NetworkResult typed with a report-history success
 * body and a message-only failure body.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportHistorySuccess

sealed class ReportHistoryResult {

    data class Remote(val result: NetworkResult<ResponseReportHistorySuccess, ResponseMessageOnlyFailure>) : ReportHistoryResult()

}
