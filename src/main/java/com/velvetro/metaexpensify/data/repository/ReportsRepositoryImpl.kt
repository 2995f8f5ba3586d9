/*
 * Gives access to expense reports by combining a local store and a remote source, both scoped by
 * the auth token given at construction. Each read or update returns a Flowable that emits a
 * Loading marker and then the wrapped result, in order. The first page of the list and a single
 * report emit a local result before the remote one. Two flags record whether the list or the
 * viewer should reload: the mark methods set them, and getReportList with page 1 or
 * getReportWithId clears them.
 */
package com.velvetro.metaexpensify.data.repository

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.other.Result
import com.velvetro.metaexpensify.data.model.result.CommentPostResult
import com.velvetro.metaexpensify.data.model.result.ExpenseListForReportResult
import com.velvetro.metaexpensify.data.model.result.ReportByIdResult
import com.velvetro.metaexpensify.data.model.result.ReportEditableListResult
import com.velvetro.metaexpensify.data.model.result.ReportHistoryResult
import com.velvetro.metaexpensify.data.model.result.ReportListResult
import com.velvetro.metaexpensify.data.model.result.ReportUpdateResult
import com.velvetro.metaexpensify.data.model.retrofit.ParamsReportList
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportItem
import com.velvetro.metaexpensify.data.source.ReportLocalSource
import com.velvetro.metaexpensify.data.source.ReportRemoteSource
import com.velvetro.metaexpensify.util.Converter
import com.velvetro.metaexpensify.util.LogUtils

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

import javax.inject.Inject

class ReportsRepositoryImpl @Inject constructor(
    private val authToken: String,
    private val reportLocalSource: ReportLocalSource,
    private val reportRemoteSource: ReportRemoteSource
) : ReportsRepository {

    /**
     * Set by markReportListRefreshNeeded and cleared only by getReportList when the page is 1.
     */
    private var refreshNeeded = false
    /**
     * Set by markReportViewerRefreshNeeded and cleared by getReportWithId.
     */
    private var viewerRefreshNeeded = false
    val logTag = this::class.java.simpleName


    override fun markReportListRefreshNeeded() {
        refreshNeeded = true
    }

    override fun markReportViewerRefreshNeeded() {
        viewerRefreshNeeded = true
    }

    override fun reportListRefreshNeeded() = refreshNeeded
    override fun reportViewerRefreshNeeded() = viewerRefreshNeeded


    /**
     * Request a new list of reports. When params.page is equal to 1
     * it is assumed its initial data load, so local reports are requested first
     * and then a remote is also requested. When page is other value, its assumed
     * the request is for other pages, so only remote is requested.
     */
    override fun getReportList(params: ParamsReportList): Flowable<ReportListResult> {
        LogUtils.logInfo(logTag, "ReportList requested.")
        return if (params.page == 1) {
            // The flag is cleared when this method is called, before anything subscribes to the
            // returned Flowable.
            refreshNeeded = false
            // concat subscribes to each Single only after the one before it succeeds. The remote
            // request therefore starts after the local read, and an error from the local read ends
            // the stream before any remote item is emitted.
            Single.concat(
                Single.just(ReportListResult.Local(Result.Loading)),
                reportLocalSource.getReportListForToken(authToken)
                    .map { ReportListResult.Local(Result.Success(it)) },
                Single.just(ReportListResult.Remote(NetworkResult.Loading)),
                reportRemoteSource.getReportList(authToken, params)
                    .map { ReportListResult.Remote(it) }
            )
        } else {
            // For a later page, such as page 2, only the Remote Loading item and the remote result
            // are emitted, and the cached list is not read.
            Single.concat(
                Single.just(ReportListResult.Remote(NetworkResult.Loading)),
                reportRemoteSource.getReportList(authToken, params)
                    .map { ReportListResult.Remote(it) })
        }
    }


    override fun getEditableReports(): Flowable<ReportEditableListResult> {
        LogUtils.logInfo(logTag, "ReportList editable requested.")
        // A failing remote Single ends this Flowable with an error after the Loading item, because
        // the result is wrapped in Result.Success only on success.
        return Single.concat(
            Single.just(ReportEditableListResult.Remote(Result.Loading)),
            reportRemoteSource.getEditableReportsList(authToken)
                .map { ReportEditableListResult.Remote(Result.Success(it)) }
        )
    }

    override fun submitReportForReview(id: Long, name: String): Flowable<ReportUpdateResult> {
        LogUtils.logInfo(logTag, "Submitting report for review.")
        // The remote call returns a NetworkResult, which is passed on without further wrapping;
        // unsubmit, history and comment follow the same pattern.
        return Single.concat(
            Single.just(ReportUpdateResult.Remote(NetworkResult.Loading)),
            reportRemoteSource.submitReportForReview(authToken, id, name)
                .map { ReportUpdateResult.Remote(it) }
        )
    }

    override fun unsubmitReportFromReview(id: Long, name: String): Flowable<ReportUpdateResult> {
        LogUtils.logInfo(logTag, "Unsubmitting report from review.")
        return Single.concat(
            Single.just(ReportUpdateResult.Remote(NetworkResult.Loading)),
            reportRemoteSource.unsubmitReportFromReview(authToken, id, name)
                .map { ReportUpdateResult.Remote(it) }
        )
    }

    override fun getReportHistory(id: Long): Flowable<ReportHistoryResult> {
        LogUtils.logInfo(logTag, "Getting report history.")
        return Single.concat(
            Single.just(ReportHistoryResult.Remote(NetworkResult.Loading)),
            reportRemoteSource.getReportHistory(authToken, id)
                .map { ReportHistoryResult.Remote(it) }
        )
    }

    override fun postReportComment(id: Long, comment: String): Flowable<CommentPostResult> {
        LogUtils.logInfo(logTag, "Posting comment $comment")
        return Single.concat(
            Single.just(CommentPostResult.Remote(NetworkResult.Loading)),
            reportRemoteSource.postComment(authToken, id, comment)
                .map { CommentPostResult.Remote(it) }
        )
    }

    override fun getLastPendingReportId(): Long? =
        reportLocalSource.getLastPendingReportId(authToken)

    override fun saveLastPendingReportId(idToSave: Long) =
        reportLocalSource.saveLastPendingReportId(authToken, idToSave)

    /**
     * Replaces the stored list for this token with the converted items, as a Completable that does
     * nothing until it is subscribed.
     */
    override fun updateLocalReportList(list: List<ResponseReportItem>): Completable =
        reportLocalSource.replaceLocalReportListForToken(
            authToken,
            list.mapNotNull {
                // mapNotNull drops every item the converter returns null for, so the stored list
                // can be shorter than the response.
                Converter.convertRepResponseItemToRepRoomItem(authToken, it)
            }
        )

    override fun getReportWithId(id: Long): Flowable<ReportByIdResult> {
        LogUtils.logInfo(logTag, "Report for id $id requested.")
        // The viewer flag is cleared on call, even if the returned Flowable is never subscribed.
        viewerRefreshNeeded = false
        // A Maybe that completes empty emits nothing. So when no local report exists for the id,
        // the Local Loading item is followed directly by Remote Loading, with no Local result.
        return Maybe.concat(
            Maybe.just(ReportByIdResult.Local(Result.Loading)),
            reportLocalSource.getReportForId(authToken, id)
                .map { ReportByIdResult.Local(Result.Success(it)) },
            Maybe.just(ReportByIdResult.Remote(NetworkResult.Loading)),
            reportRemoteSource.getReportById(authToken, id)
                .toMaybe()
                .map { ReportByIdResult.Remote(it) })
    }

    override fun getExpenseListForReport(id: Long): Flowable<ExpenseListForReportResult> {
        LogUtils.logInfo(logTag, "Expense list for report $id requested.")
        // Unlike getReportList, expenses for a report come only from the remote source, with
        // Result.Success wrapping the returned list.
        return Single.concat(
            Single.just(ExpenseListForReportResult.Remote(Result.Loading)),
            reportRemoteSource.getExpenseListForReport(authToken, id)
                .map { ExpenseListForReportResult.Remote(Result.Success(it)) }
        )
    }
}
