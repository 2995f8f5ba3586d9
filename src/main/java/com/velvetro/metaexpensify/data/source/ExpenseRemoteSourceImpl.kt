/*
 * Wraps the expense endpoints of the injected Api in RxJava Singles that emit a NetworkResult:
 * Success with the typed response body, or Failure with the server's message. Each public method
 * builds the bearer header from the raw token, calls one Api method, wraps the body in
 * NetworkResult.Success, and routes errors through its own handler. All handlers share one
 * abstract base that reads the JSON error body of an HTTP error and turns its "message" field into
 * a Failure. Transport and other non-HTTP errors still arrive as Single.error. Store and update
 * first convert the UI model into multipart parts through Converter.
 */
package com.velvetro.metaexpensify.data.source

import android.content.Context

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.ParamsExpenseList
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseByIdSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseDeleteSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseListSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseStoreSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseExpenseUpdateSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure
import com.velvetro.metaexpensify.data.model.ui.ExpenseAddEditUiModel
import com.velvetro.metaexpensify.util.Converter
import com.velvetro.metaexpensify.util.FormatHelper
import com.velvetro.metaexpensify.util.LogUtils

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

import java.io.IOException

import javax.inject.Inject

import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.HttpException

/**
 * Holds no state besides the injected Api, and every call creates a fresh error handler.
 */
class ExpenseRemoteSourceImpl @Inject constructor(
    private val retrofitService: Api
): ExpenseRemoteSource {

    /**
     * The page size is fixed at 25; only ordering, direction and page come from params. Success is
     * cast to the wider NetworkResult type so the Single's type matches what the error handler
     * emits.
     */
    override fun getExpenseList(
        token: String,
        params: ParamsExpenseList
    ): Single<NetworkResult<ResponseExpenseListSuccess, ResponseMessageOnlyFailure>> =
        retrofitService.getExpenses(
            bearer = FormatHelper.constructBearerToken(token),
            orderBy = params.orderBy,
            direction = params.direction,
            perPage = 25,
            page = params.page
        )
        .map { NetworkResult.Success(it) as NetworkResult<ResponseExpenseListSuccess, ResponseMessageOnlyFailure> }
        .onErrorResumeNext(RxExpenseListErrorHandler())

    /**
     * Uses the same Success/Failure wrapping as getExpenseList, for one expense looked up by id.
     */
    override fun getExpenseById(
        token: String,
        expenseId: Long
    ): Single<NetworkResult<ResponseExpenseByIdSuccess, ResponseMessageOnlyFailure>> =
        retrofitService.getExpenseForId(
            bearer = FormatHelper.constructBearerToken(token),
            expenseId = expenseId
        ).map { NetworkResult.Success(it) as NetworkResult<ResponseExpenseByIdSuccess, ResponseMessageOnlyFailure> }
        .onErrorResumeNext(RxExpenseByIdErrorHandler())

    override fun storeExpense(
        context: Context,
        token: String,
        expenseModel: ExpenseAddEditUiModel
    ): Single<NetworkResult<ResponseExpenseStoreSuccess, ResponseMessageOnlyFailure>> {

        // The parts are built eagerly when this method runs, before anyone subscribes, using the
        // passed Context.
        val multipartExpenseAddModel = Converter.convertExpenseUiModelToMultipartAdd(
            context = context,
            model = expenseModel
        )

        // Each field of the converted model goes one to one into a named multipart part. The
        // description comes from the model's description property.
        return retrofitService.storeExpense(
            bearer = FormatHelper.constructBearerToken(token),
            namePart = multipartExpenseAddModel.namePart,
            amountPart = multipartExpenseAddModel.amountPart,
            currencyPart = multipartExpenseAddModel.currencyPart,
            datePart = multipartExpenseAddModel.datePart,
            categoryIdPart = multipartExpenseAddModel.categoryIdPart,
            expenseReportIdPart = multipartExpenseAddModel.reportIdPart,
            expenseReportNamePart = multipartExpenseAddModel.reportNamePart,
            attachmentPart = multipartExpenseAddModel.attachmentPart,
            descriptionPart = multipartExpenseAddModel.description
        ).map { NetworkResult.Success(it) as NetworkResult<ResponseExpenseStoreSuccess, ResponseMessageOnlyFailure> }
        .onErrorResumeNext(RxExpenseStoreErrorHandler())

    }

    override fun updateExpense(
        context: Context,
        token: String,
        expenseId: Long,
        expenseModel: ExpenseAddEditUiModel,
        deleteAttachment: Boolean
    ): Single<NetworkResult<ResponseExpenseUpdateSuccess, ResponseMessageOnlyFailure>> {

        // Converter folds deleteAttachment into the multipart model, and it is sent as its own
        // part. This lets the request ask to drop the existing attachment even when no new
        // attachment is given.
        val multipartExpenseEditModel = Converter.convertExpenseUiModelToMultipartEdit(
            context = context,
            model = expenseModel,
            deleteAttachment = deleteAttachment
        )

        // Unlike store, this call sends an explicit JSON Accept header and passes the string PUT
        // as a form part named methodType alongside the fields.
        return retrofitService.updateExpense(
            bearer = FormatHelper.constructBearerToken(token),
            accept = "application/json",
            expenseId = expenseId,
            methodType = "PUT".toRequestBody(MultipartBody.FORM),
            namePart = multipartExpenseEditModel.namePart,
            amountPart = multipartExpenseEditModel.amountPart,
            currencyPart = multipartExpenseEditModel.currencyPart,
            datePart = multipartExpenseEditModel.datePart,
            categoryIdPart = multipartExpenseEditModel.categoryIdPart,
            expenseReportIdPart = multipartExpenseEditModel.reportIdPart,
            expenseReportNamePart = multipartExpenseEditModel.reportNamePart,
            attachmentPart = multipartExpenseEditModel.attachmentPart,
            descriptionPart = multipartExpenseEditModel.descriptionPart,
            deleteAttachmentPart = multipartExpenseEditModel.deleteAttachmentPart
        ).map { NetworkResult.Success(it) as NetworkResult<ResponseExpenseUpdateSuccess, ResponseMessageOnlyFailure> }
            .onErrorResumeNext(RxExpenseUpdateErrorHandler())
    }

    /**
     * Takes only the id and returns the same wrapped Success or message-only Failure as the other
     * calls.
     */
    override fun deleteExpense(
        token: String,
        expenseId: Long
    ): Single<NetworkResult<ResponseExpenseDeleteSuccess, ResponseMessageOnlyFailure>> =
        retrofitService.deleteExpense(
            bearer = FormatHelper.constructBearerToken(token),
            expenseId = expenseId
        ).map { NetworkResult.Success(it) as NetworkResult<ResponseExpenseDeleteSuccess, ResponseMessageOnlyFailure> }
        .onErrorResumeNext(RxExpenseDeleteErrorHandler())



    /**
     * Used as the onErrorResumeNext function: it maps a Throwable to a replacement Single.
     * Subclasses supply only the Failure builder and a log tag.
     */
    private abstract class RxSingleMessageOnlyErrorHandler<T>: Function<Throwable, SingleSource<T>> {

        /**
         * Each request type [T] needs its own subclass that supplies an explicit error mapper,
         * see [RxExpenseListErrorHandler].
         */
        abstract val errorAssignment: (String?) -> Single<T>
        // Each subclass sets this to its own simple class name, so log lines show which request
        // failed.
        abstract val LOG_TAG: String


        // For an HTTP error with a readable body, this returns errorAssignment(message), and
        // message is null when the body is not JSON or lacks "message". For an HTTP error with a
        // null body, it returns an error Single. A missing response or any non-HTTP Throwable
        // gives an error Single saying "Networking error.". An IOException while reading the body
        // propagates out of this method.
        @Throws(IOException::class)
        override fun apply(err: Throwable): SingleSource<T> {

            if (err is HttpException) {

                // Stays null unless both the JSON parse and the "message" lookup succeed, so a
                // Failure may carry a null message.
                var messageText: String? = null

                // Every path inside this block returns, so the code after it runs only when the
                // HTTP exception carries no response.
                err.response()?.let { response ->

                    if (response.isSuccessful) LogUtils.logError(
                        LOG_TAG,
                        "Response is successful for some reason?"
                    )

                    // An OkHttp body can be read only once, so its text is captured here. For
                    // example, a body of {"message":"Unauthenticated."} yields a Failure with that
                    // text. An HTML error page fails the parse and yields a Failure with a null
                    // message.
                    err.response()?.errorBody()?.string()?.let {

                        var atomicErrorBodyObject: JSONObject? = null

                        try {

                            // A parse failure is logged and swallowed, and the null object then
                            // skips the message lookup below.
                            atomicErrorBodyObject = JSONObject(it)

                        } catch (e: Exception) {
                            LogUtils.logError(LOG_TAG, "Error parsing error body obj")
                        }

                        atomicErrorBodyObject?.let { obj ->
                            try {
                                // A missing key throws, and the catch below leaves messageText
                                // null.
                                messageText = obj.getString("message")
                            } catch (e: Exception) {
                                LogUtils.logError(LOG_TAG, "Error parsing message")
                            }
                        }

                        // Turns the HTTP error into a normal emission, so subscribers receive a
                        // Failure through onSuccess rather than through onError.
                        return errorAssignment(messageText)

                    } ?: return Single.error(Exception("Error body is null"))
                }

                // Reached only when err.response() is null.
                LogUtils.logError(LOG_TAG, "Response is null")
                return Single.error(Exception("Networking error."))

            } else {
                // Non-HTTP errors are not converted. They reach the subscriber's error path as a
                // new generic Exception, and the original cause is not attached.
                LogUtils.logError(LOG_TAG, "Not http exception / not successful")
                return Single.error(Exception("Networking error."))
            }
        }
    }

    /**
     * Wraps the possibly null message in a message-only Failure for the list request. The other
     * four handlers repeat this shape and differ only in their success type parameter.
     */
    private class RxExpenseListErrorHandler: RxSingleMessageOnlyErrorHandler<NetworkResult<ResponseExpenseListSuccess, ResponseMessageOnlyFailure>>() {

        /**
         * this::class resolves to the runtime class, so the tag reads RxExpenseListErrorHandler.
         */
        override val LOG_TAG: String = this::class.java.simpleName

        override val errorAssignment: (String?) -> Single<NetworkResult<ResponseExpenseListSuccess, ResponseMessageOnlyFailure>> = {
            Single.just(
                NetworkResult.Failure(
                    error = ResponseMessageOnlyFailure(
                        message = it
                    )
                )
            )
        }

    }

    /**
     * Builds the Failure for getExpenseById, with the same shape as the list handler.
     */
    private class RxExpenseByIdErrorHandler: RxSingleMessageOnlyErrorHandler<NetworkResult<ResponseExpenseByIdSuccess, ResponseMessageOnlyFailure>>() {

        override val LOG_TAG: String = this::class.java.simpleName

        override val errorAssignment: (String?) -> Single<NetworkResult<ResponseExpenseByIdSuccess, ResponseMessageOnlyFailure>> = {
            Single.just(
                NetworkResult.Failure(
                    error = ResponseMessageOnlyFailure(
                        message = it
                    )
                )
            )
        }

    }

    /**
     * Builds the Failure for storeExpense.
     */
    private class RxExpenseStoreErrorHandler: RxSingleMessageOnlyErrorHandler<NetworkResult<ResponseExpenseStoreSuccess, ResponseMessageOnlyFailure>>() {

        override val LOG_TAG: String = this::class.java.simpleName

        override val errorAssignment: (String?) -> Single<NetworkResult<ResponseExpenseStoreSuccess, ResponseMessageOnlyFailure>> = {
            Single.just(
                NetworkResult.Failure(
                    error = ResponseMessageOnlyFailure(
                        message = it
                    )
                )
            )
        }

    }

    /**
     * Builds the Failure for updateExpense.
     */
    private class RxExpenseUpdateErrorHandler: RxSingleMessageOnlyErrorHandler<NetworkResult<ResponseExpenseUpdateSuccess, ResponseMessageOnlyFailure>>() {

        override val LOG_TAG: String = this::class.java.simpleName

        override val errorAssignment: (String?) -> Single<NetworkResult<ResponseExpenseUpdateSuccess, ResponseMessageOnlyFailure>> = {
            Single.just(
                NetworkResult.Failure(
                    error = ResponseMessageOnlyFailure(
                        message = it
                    )
                )
            )
        }

    }

    /**
     * Builds the Failure for deleteExpense; only the message is taken from the error body.
     */
    private class RxExpenseDeleteErrorHandler: RxSingleMessageOnlyErrorHandler<NetworkResult<ResponseExpenseDeleteSuccess, ResponseMessageOnlyFailure>>() {

        override val LOG_TAG: String = this::class.java.simpleName

        override val errorAssignment: (String?) -> Single<NetworkResult<ResponseExpenseDeleteSuccess, ResponseMessageOnlyFailure>> = {
            Single.just(
                NetworkResult.Failure(
                    error = ResponseMessageOnlyFailure(
                        message = it
                    )
                )
            )
        }

    }

}
