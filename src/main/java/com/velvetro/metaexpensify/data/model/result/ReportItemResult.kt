/*
 * Sealed type whose only case, Remote, holds the report-item response directly, with no Result
 * wrapper.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportItem

sealed class ReportItemResult {

    data class Remote(val result: ResponseReportItem) : ReportItemResult()

}
