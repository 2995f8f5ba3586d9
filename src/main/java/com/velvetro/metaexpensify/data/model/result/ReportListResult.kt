/*
 * Separates report lists read from local Room rows from those fetched over the network, so a when
 * over this sealed class has to handle both sources.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.other.Result
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportListSuccess
import com.velvetro.metaexpensify.data.model.room.ReportRoom

sealed class ReportListResult {

    /**
     * Local wraps the Room entities in Result rather than NetworkResult, so it has no typed
     * failure body.
     */
    data class Local(val result: Result<List<ReportRoom>>) : ReportListResult()

    data class Remote(val result: NetworkResult<ResponseReportListSuccess, ResponseMessageOnlyFailure>) : ReportListResult()

}
