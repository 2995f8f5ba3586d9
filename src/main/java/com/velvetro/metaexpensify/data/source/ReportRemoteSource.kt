/*
 * Declares the server calls for reports: listing, fetching by id, submitting to and withdrawing
 * from review, reading history, posting comments, listing a report's expenses and listing editable
 * reports. Six of the calls wrap their outcome in a NetworkResult of typed success or
 * ResponseMessageOnlyFailure. getExpenseListForReport and getEditableReportsList instead emit the
 * bare success body.
 */
package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.ParamsReportList
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseListForReportSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponsePostCommentSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportByIdSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportHistorySuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportListSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportUpdateSuccess

import io.reactivex.Single

/**
 * Interface, which defines event, which could be obtained from server for report list, by id, update and its history
 */
interface ReportRemoteSource {

    fun getReportList(
        token: String,
        params: ParamsReportList
    ): Single<NetworkResult<ResponseReportListSuccess, ResponseMessageOnlyFailure>>

    fun getReportById(
        token: String,
        reportId: Long,
    ): Single<NetworkResult<ResponseReportByIdSuccess, ResponseMessageOnlyFailure>>

    /**
     * Takes the report name as well as its id; submit and unsubmit share the
     * ResponseReportUpdateSuccess body type.
     */
    fun submitReportForReview(token: String, reportId: Long, reportName: String): Single<NetworkResult<ResponseReportUpdateSuccess, ResponseMessageOnlyFailure>>

    fun unsubmitReportFromReview(token: String, reportId: Long, reportName: String): Single<NetworkResult<ResponseReportUpdateSuccess, ResponseMessageOnlyFailure>>

    fun getReportHistory(
        token: String,
        reportId: Long,
    ): Single<NetworkResult<ResponseReportHistorySuccess, ResponseMessageOnlyFailure>>

    fun postComment(
        token: String,
        reportId: Long,
        comment: String
    ): Single<NetworkResult<ResponsePostCommentSuccess, ResponseMessageOnlyFailure>>

    fun getExpenseListForReport(
        token: String,
        reportId: Long
    ): Single<ResponseExpenseListForReportSuccess>

    /**
     * Takes only the token, with no list params, unlike getReportList.
     */
    fun getEditableReportsList(
        token: String
    ): Single<ResponseReportListSuccess>
}
