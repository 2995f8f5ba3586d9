/*
 * Declares the contract for report data used by the screens. It pairs mark/query refresh flags for
 * the list and the viewer with a remembered pending report id. Each load, submit or comment call
 * returns a Flowable of a result type.
 */
package com.velvetro.metaexpensify.data.repository

import com.velvetro.metaexpensify.data.model.result.CommentPostResult
import com.velvetro.metaexpensify.data.model.result.ExpenseListForReportResult
import com.velvetro.metaexpensify.data.model.result.ReportByIdResult
import com.velvetro.metaexpensify.data.model.result.ReportEditableListResult
import com.velvetro.metaexpensify.data.model.result.ReportHistoryResult
import com.velvetro.metaexpensify.data.model.result.ReportListResult
import com.velvetro.metaexpensify.data.model.result.ReportUpdateResult
import com.velvetro.metaexpensify.data.model.retrofit.ParamsReportList
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportItem

import io.reactivex.Completable
import io.reactivex.Flowable

interface ReportsRepository {
    fun markReportListRefreshNeeded()
    fun reportListRefreshNeeded(): Boolean
    /**
     * The viewer flag is separate from the list flag, so each can be marked stale on its own.
     */
    fun markReportViewerRefreshNeeded()
    fun reportViewerRefreshNeeded(): Boolean
    fun saveLastPendingReportId(idToSave: Long)
    /**
     * The nullable return lets callers find that no pending report id is available.
     */
    fun getLastPendingReportId(): Long?

    fun getReportList(params: ParamsReportList): Flowable<ReportListResult>
    /**
     * Completes once the given remote items are stored locally. It pairs with getReportList
     * results.
     */
    fun updateLocalReportList(list: List<ResponseReportItem>): Completable
    fun getReportWithId(id: Long): Flowable<ReportByIdResult>
    fun getExpenseListForReport(id: Long): Flowable<ExpenseListForReportResult>
    fun getEditableReports(): Flowable<ReportEditableListResult>
    fun submitReportForReview(id: Long, name: String): Flowable<ReportUpdateResult>
    /**
     * Takes the same id and name as submitReportForReview and returns the same result type.
     */
    fun unsubmitReportFromReview(id: Long, name: String) : Flowable<ReportUpdateResult>
    fun getReportHistory(id: Long): Flowable<ReportHistoryResult>
    fun postReportComment(id: Long, comment: String): Flowable<CommentPostResult>
}
