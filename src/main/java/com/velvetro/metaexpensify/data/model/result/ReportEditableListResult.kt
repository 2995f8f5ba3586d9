/*
 * Sealed type whose only case, Remote, holds a report-list network response wrapped in Result.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.other.Result
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportListSuccess

sealed class ReportEditableListResult {

    data class Remote(val result: Result<ResponseReportListSuccess>) : ReportEditableListResult()

}
