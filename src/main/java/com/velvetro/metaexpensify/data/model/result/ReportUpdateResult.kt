/*
 * Sealed type with one case, Remote, holding a NetworkResult typed with a report-update success
 * body and a message-only failure body.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportUpdateSuccess

sealed class ReportUpdateResult {

    data class Remote(val result: NetworkResult<ResponseReportUpdateSuccess, ResponseMessageOnlyFailure>) : ReportUpdateResult()

}
