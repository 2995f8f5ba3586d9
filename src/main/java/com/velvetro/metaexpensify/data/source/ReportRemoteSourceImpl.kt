/*
 * Wraps the Retrofit `Api` report calls (listing, fetching by id, changing state, expense list,
 * history and comments) as RxJava Singles, and sends each request with a bearer token built from
 * the raw token by FormatHelper. Five of the seven calls map a response into NetworkResult.Success
 * and send errors through a handler object made for that call. Those handlers share one base class
 * that turns an HTTP error body into a NetworkResult.Failure emitted as a normal value; other
 * errors stay as Single.error. getEditableReportsList and getExpenseListForReport skip both steps,
 * so their callers get the raw response and any error unchanged.
 */
package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.BodyPostComment
import com.velvetro.metaexpensify.data.model.retrofit.BodyReportUpdate
import com.velvetro.metaexpensify.data.model.retrofit.ParamsReportList
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseListForReportSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponsePostCommentSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportByIdSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportHistorySuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportListSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseReportUpdateSuccess
import com.velvetro.metaexpensify.util.FormatHelper
import com.velvetro.metaexpensify.util.LogUtils

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

import javax.inject.Inject

import org.json.JSONObject

import retrofit2.HttpException

class ReportRemoteSourceImpl @Inject constructor(
        private val retrofitService: Api
) : ReportRemoteSource {

    // Turns an HTTP error into a failure result carrying the "message" field of the error body.
    private abstract class RxSingleMessageOnlyErrorHandler<T>: Function<Throwable, SingleSource<T>> {

        /**
         * Receives the parsed message, or null when the body is not a JSON object or has no
         * "message" key. Each subclass wraps it in a Failure emitted through Single.just, so the
         * stream ends with a value instead of an error.
         */
        abstract val errorAssignment: (String?) -> SingleSource<T>

        /**
         * Tag passed to LogUtils.logError in every failure branch of apply.
         */
        abstract val logTag: String

        /**
         * Only an HttpException with a response and a non-null error body reaches errorAssignment.
         * Every other case returns Single.error with fixed text, so subscribers still need an
         * error callback.
         */
        override fun apply(t: Throwable): SingleSource<T> {
            if (t is HttpException) {
                // With no response there is no body to read, so this case is reported as a generic
                // networking error.
                if (t.response() == null) {
                    LogUtils.logError(logTag,"Response is null")
                    return Single.error(Exception("Networking error."))
                }
                t.response()?.let { safeResp ->
                    if(safeResp.isSuccessful) {
                        LogUtils.logError(logTag,"Response is successful for some reason?")
                    }
                }
                // The elvis return ends apply early when the error body is missing. That case
                // becomes an error rather than a Failure with a null message.
                val errBodyStr = t.response()?.errorBody()?.string() ?: return Single.error(Exception("Error body is null"))

                // A parse failure is logged and not rethrown, and errBody stays null. For example,
                // a plain-text body such as "Bad gateway" makes the JSONObject constructor throw,
                // so the result is Failure(message = null).
                var errBody: JSONObject? = null
                try {
                    errBody = JSONObject(errBodyStr)
                } catch (error: Exception) {
                    LogUtils.logError(logTag,"Error parsing error body obj")
                }
                // For a body of {"message":"Report not found"} this yields "Report not found". For
                // {"error":"x"}, getString throws, so message falls back to null.
                val message: String? = if(errBody != null) {
                    try {
                        errBody.getString("message")
                    } catch (error: Exception) {
                        LogUtils.logError(logTag,"Error parsing message")
                        null
                    }
                } else null
                return errorAssignment(message)
            }

            // Any other Throwable, such as an IOException from a dropped connection, lands here.
            LogUtils.logError(logTag,"Not http exception / not successful")
            return Single.error(Exception("Networking error."))
        }
    }

    /**
     * The handler subclasses repeat the same logic and differ only in the success type of the
     * NetworkResult they build. Each logTag is the runtime class's simple name, for example
     * "RxReportListErrorHandler".
     */
    private class RxReportListErrorHandler:
            RxSingleMessageOnlyErrorHandler<NetworkResult<ResponseReportListSuccess, ResponseMessageOnlyFailure>>() {

        override val logTag: String
            get() = this::class.java.simpleName

        override val errorAssignment: (String?) -> SingleSource<NetworkResult<ResponseReportListSuccess, ResponseMessageOnlyFailure>> =
                { message ->
                    Single.just(NetworkResult.Failure(ResponseMessageOnlyFailure(message = message)))
                }
    }

    /**
     * Used only by getReportById.
     */
    private class RxReportByIdErrorHandler:
            RxSingleMessageOnlyErrorHandler<NetworkResult<ResponseReportByIdSuccess, ResponseMessageOnlyFailure>>() {

        override val logTag: String
            get() = this::class.java.simpleName

        override val errorAssignment: (String?) -> SingleSource<NetworkResult<ResponseReportByIdSuccess, ResponseMessageOnlyFailure>> =
                { message ->
                    Single.just(NetworkResult.Failure(ResponseMessageOnlyFailure(message = message)))
                }
    }

    /**
     * Shared by submitReportForReview and unsubmitReportFromReview, since both return the same
     * update response type.
     */
    private class RxReportUpdateErrorHandler:
            RxSingleMessageOnlyErrorHandler<NetworkResult<ResponseReportUpdateSuccess, ResponseMessageOnlyFailure>>() {

        override val logTag: String
            get() = this::class.java.simpleName

        override val errorAssignment: (String?) -> SingleSource<NetworkResult<ResponseReportUpdateSuccess, ResponseMessageOnlyFailure>> =
                { message ->
                    Single.just(NetworkResult.Failure(ResponseMessageOnlyFailure(message = message)))
                }
    }

    /**
     * Used only by getReportHistory.
     */
    private class RxReportHistoryErrorHandler:
            RxSingleMessageOnlyErrorHandler<NetworkResult<ResponseReportHistorySuccess, ResponseMessageOnlyFailure>>() {

        override val logTag: String
            get() = this::class.java.simpleName

        override val errorAssignment: (String?) -> SingleSource<NetworkResult<ResponseReportHistorySuccess, ResponseMessageOnlyFailure>> =
                { message ->
                    Single.just(NetworkResult.Failure(ResponseMessageOnlyFailure(message = message)))
                }
    }

    /**
     * Used only by postComment.
     */
    private class RxPostCommentErrorHandler:
            RxSingleMessageOnlyErrorHandler<NetworkResult<ResponsePostCommentSuccess, ResponseMessageOnlyFailure>>() {

        override val logTag: String
            get() = this::class.java.simpleName

        override val errorAssignment: (String?) -> SingleSource<NetworkResult<ResponsePostCommentSuccess, ResponseMessageOnlyFailure>> =
                { message ->
                    Single.just(NetworkResult.Failure(ResponseMessageOnlyFailure(message = message)))
                }
    }

    override fun getReportList(
            token: String,
            params: ParamsReportList
    ): Single<NetworkResult<ResponseReportListSuccess, ResponseMessageOnlyFailure>> {
        // Page, ordering, direction and status come from params, with from and to sent as
        // startDate and endDate. The page size is fixed at 25. The explicit type argument on map
        // widens Success to the full NetworkResult type, so onErrorResumeNext can supply a Failure
        // of the same type.
        return retrofitService
                .getReports(
                        jwtToken = FormatHelper.constructBearerToken(token = token),
                        page = params.page,
                        orderBy = params.orderBy,
                        direction = params.direction,
                        status = params.status,
                        startDate = params.from,
                        endDate = params.to,
                        perPage = 25
                )
                .map<NetworkResult<ResponseReportListSuccess, ResponseMessageOnlyFailure>>{ resp ->
                    NetworkResult.Success(resp)
                }
                .onErrorResumeNext {
                    // A new handler is created for each error. The handlers hold no state, so
                    // nothing is shared between calls.
                    RxReportListErrorHandler().apply(it)
                }
    }

    override fun getEditableReportsList(
            token: String
    ): Single<ResponseReportListSuccess> {
        // Fixed query: first page only, 25 per page, status "draft", sorted by name ascending,
        // with no date range. Draft reports beyond the first 25 are not returned. Errors are not
        // converted into NetworkResult.
        return retrofitService
                .getReports(
                        jwtToken = FormatHelper.constructBearerToken(token = token),
                        page = 1,
                        orderBy = "name",
                        direction = "asc",
                        status = "draft",
                        startDate = null,
                        endDate = null,
                        perPage = 25
                )
    }

    override fun submitReportForReview(
            token: String,
            reportId: Long,
            reportName: String
    ): Single<NetworkResult<ResponseReportUpdateSuccess, ResponseMessageOnlyFailure>> {
        // Moves the report to state "pending". The name has to be passed because BodyReportUpdate
        // carries both the name and the state in one body.
        return retrofitService
                .updateReport(
                        jwtToken = FormatHelper.constructBearerToken(token = token),
                        reportId = reportId,
                        body = BodyReportUpdate(name = reportName, state = "pending")
                )
                .map<NetworkResult<ResponseReportUpdateSuccess, ResponseMessageOnlyFailure>> { resp ->
                    NetworkResult.Success(resp)
                }
                .onErrorResumeNext {
                    // Failures from the update call arrive here as Failure values carrying the
                    // server's message.
                    RxReportUpdateErrorHandler().apply(it)
                }
    }

    override fun unsubmitReportFromReview(
            token: String,
            reportId: Long,
            reportName: String
    ): Single<NetworkResult<ResponseReportUpdateSuccess, ResponseMessageOnlyFailure>> {
        // Same request as submitReportForReview, with state "draft" so the report goes back to
        // editable.
        return retrofitService
                .updateReport(
                        jwtToken = FormatHelper.constructBearerToken(token = token),
                        reportId = reportId,
                        body = BodyReportUpdate(name = reportName, state = "draft")
                )
                .map<NetworkResult<ResponseReportUpdateSuccess, ResponseMessageOnlyFailure>> { resp ->
                    NetworkResult.Success(resp)
                }
                .onErrorResumeNext {
                    RxReportUpdateErrorHandler().apply(it)
                }
    }

    override fun getReportById(
            token: String,
            reportId: Long
    ): Single<NetworkResult<ResponseReportByIdSuccess, ResponseMessageOnlyFailure>> {
        // Fetches one report and wraps both outcomes in NetworkResult, like getReportList.
        return retrofitService
                .getReportForId(
                        jwtToken = FormatHelper.constructBearerToken(token = token),
                        reportId = reportId
                )
                .map<NetworkResult<ResponseReportByIdSuccess, ResponseMessageOnlyFailure>> { resp ->
                    NetworkResult.Success(resp)
                }
                .onErrorResumeNext {
                    RxReportByIdErrorHandler().apply(it)
                }
    }

    override fun getExpenseListForReport(
            token: String,
            reportId: Long
    ): Single<ResponseExpenseListForReportSuccess> {
        // Returns the raw response type, so HTTP and network errors reach the subscriber as Rx
        // errors.
        return retrofitService
                .getExpenseListForReport(
                        jwtToken = FormatHelper.constructBearerToken(token = token),
                        reportId = reportId
                )
    }

    override fun getReportHistory(
            token: String,
            reportId: Long
    ): Single<NetworkResult<ResponseReportHistorySuccess, ResponseMessageOnlyFailure>> {
        // History errors follow the same message-extraction path as the other wrapped calls.
        return retrofitService
                .getReportHistory(
                        jwtToken = FormatHelper.constructBearerToken(token = token),
                        reportId = reportId
                )
                .map<NetworkResult<ResponseReportHistorySuccess, ResponseMessageOnlyFailure>> { resp ->
                    NetworkResult.Success(resp)
                }
                .onErrorResumeNext {
                    RxReportHistoryErrorHandler().apply(it)
                }
    }

    override fun postComment(
            token: String,
            reportId: Long,
            comment: String
    ): Single<NetworkResult<ResponsePostCommentSuccess, ResponseMessageOnlyFailure>> {
        // The comment text is sent as the body of a POST for the given reportId, and the response
        // is wrapped in NetworkResult like the other calls.
        return retrofitService
                .postComment(
                        jwtToken = FormatHelper.constructBearerToken(token = token),
                        reportId = reportId,
                        body = BodyPostComment(comment = comment)
                )
                .map<NetworkResult<ResponsePostCommentSuccess, ResponseMessageOnlyFailure>> {  resp ->
                    NetworkResult.Success(resp)
                }
                .onErrorResumeNext {
                    RxPostCommentErrorHandler().apply(it)
                }
    }
}
