/*
 * Wraps the authentication calls on the injected Retrofit `Api` in RxJava `Single`s that always
 * carry a `NetworkResult`. Each public method maps a successful response to
 * `NetworkResult.Success`. HTTP errors go through an endpoint-specific subclass of
 * `RxSingleErrorHandler` via `onErrorResumeNext`. That base class reads the JSON error body once
 * and extracts "message" and the "errors" object. The subclass turns the named error arrays into
 * its own failure model and emits `NetworkResult.Failure` as a normal value. Non-HTTP errors, and
 * HTTP errors without a response or body, still reach subscribers as `onError`.
 */
package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.BodyConfirmAccount
import com.velvetro.metaexpensify.data.model.retrofit.BodyRegisterUser
import com.velvetro.metaexpensify.data.model.retrofit.BodyResendCode
import com.velvetro.metaexpensify.data.model.retrofit.BodyResetPassword
import com.velvetro.metaexpensify.data.model.retrofit.BodyToken
import com.velvetro.metaexpensify.data.model.retrofit.ResponseConfirmAccountFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseConfirmAccountFailureErrors
import com.velvetro.metaexpensify.data.model.retrofit.ResponseConfirmAccountSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseRegisterUserFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseRegisterUserFailureErrors
import com.velvetro.metaexpensify.data.model.retrofit.ResponseRegisterUserSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseResendCodeFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseResendCodeFailureErrors
import com.velvetro.metaexpensify.data.model.retrofit.ResponseResendCodeSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseResetPasswordFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseResetPasswordFailureErrors
import com.velvetro.metaexpensify.data.model.retrofit.ResponseResetPasswordSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseTokenFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseTokenFailureErrors
import com.velvetro.metaexpensify.data.model.retrofit.ResponseTokenSuccess
import com.velvetro.metaexpensify.util.FormatHelper
import com.velvetro.metaexpensify.util.LogUtils

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

import java.io.IOException

import javax.inject.Inject

import org.json.JSONObject

import retrofit2.HttpException

/**
 * Stateless apart from the injected service, so every call builds a fresh chain and a fresh error
 * handler.
 */
class AuthRemoteSourceImpl @Inject constructor(
        private val retrofitService: Api
) : AuthRemoteSource {

    /**
     * The explicit type argument on `map` widens the stream to `NetworkResult` rather than
     * `NetworkResult.Success`, which lets the error handler resume the same `Single` with a
     * `Failure` value.
     */
    override fun getAuthTokenForUser(body: BodyToken): Single<NetworkResult<ResponseTokenSuccess, ResponseTokenFailure>> {
        return retrofitService.getAuthToken(body)
                .map<NetworkResult<ResponseTokenSuccess, ResponseTokenFailure>> { NetworkResult.Success(it) }
                .onErrorResumeNext(RxTokenErrorHandler())
    }

    /**
     * Same success/failure shape as the token call; only the body, response types and handler
     * differ.
     */
    override fun resetPassword(body: BodyResetPassword): Single<NetworkResult<ResponseResetPasswordSuccess, ResponseResetPasswordFailure>> {
        return retrofitService.resetPassword(body)
                .map<NetworkResult<ResponseResetPasswordSuccess, ResponseResetPasswordFailure>> { NetworkResult.Success(it) }
                .onErrorResumeNext(RxResetPasswordErrorHandler())
    }

    /**
     * Reuses the pattern above, with `RxResendCodeErrorHandler` reading only the "email" error
     * array.
     */
    override fun resendConfirmationCode(body: BodyResendCode): Single<NetworkResult<ResponseResendCodeSuccess, ResponseResendCodeFailure>> {
        return retrofitService.resendConfirmationCode(body)
                .map<NetworkResult<ResponseResendCodeSuccess, ResponseResendCodeFailure>> { NetworkResult.Success(it) }
                .onErrorResumeNext(RxResendCodeErrorHandler())
    }

    /**
     * Failures are parsed by `RxConfirmAccountErrorHandler`, which reads the "code" and "email"
     * arrays.
     */
    override fun confirmAccount(body: BodyConfirmAccount): Single<NetworkResult<ResponseConfirmAccountSuccess, ResponseConfirmAccountFailure>> {
        return retrofitService.confirmAccount(body)
                .map<NetworkResult<ResponseConfirmAccountSuccess, ResponseConfirmAccountFailure>> { NetworkResult.Success(it) }
                .onErrorResumeNext(RxConfirmAccountErrorHandler())
    }

    override fun registerUser(body: BodyRegisterUser): Single<NetworkResult<ResponseRegisterUserSuccess, ResponseRegisterUserFailure>> {

        // Registration failures are parsed by `RxRegistrationErrorHandler`, which extracts four
        // field arrays and keeps the original exception.
        return retrofitService.registerUser(body)
                .map<NetworkResult<ResponseRegisterUserSuccess, ResponseRegisterUserFailure>> { NetworkResult.Success(it) }
                .onErrorResumeNext(RxRegistrationErrorHandler())
    }

    /**
     * Turns an HTTP error response into a failure result by parsing its JSON body
     * ("message" and "errors") and handing both to [errorsAssignment].
     */
    private abstract class RxSingleErrorHandler<T> : Function<Throwable, SingleSource<T>> {

        /**
         * Each subclass supplies this lambda to build its own failure value; it receives the
         * original exception plus the message and errors object, either of which may be null.
         */
        abstract val errorsAssignment: (e: Exception, messageString: String?, jsonErrorsObj: JSONObject?) -> SingleSource<T>

        /**
         * Used for every log line this handler writes.
         */
        abstract val logTag: String

        @Throws(IOException::class)
        override fun apply(e: Throwable): SingleSource<T> {
            // Errors that are not HTTP errors (for example connection failures) are not turned
            // into a `Failure`; the subscriber gets `onError` with a generic message instead.
            if (e !is HttpException) {
                LogUtils.logError(logTag, "Not http exception / not successful")
                return Single.error(Exception("Networking error."))
            }
            val response = e.response()
            if (response == null) {
                LogUtils.logError(logTag, "Response is null")
                return Single.error(Exception("Networking error."))
            }
            // A successful response here is only logged; parsing continues as for any error
            // response.
            if (response.isSuccessful) {
                LogUtils.logError(logTag, "Response is successful for some reaso?")
            }

            // `string()` consumes the OkHttp response body, so the error body is read exactly
            // once, here. A missing body ends the chain with an error rather than a `Failure`.
            val errorBodyJsonStr = e.response()?.errorBody()?.string()
                    ?: return Single.error(Exception("Error body is null"))
            // If the body is not valid JSON, this stays null and both extracted values below stay
            // null. The call still ends in a `Failure` value, with no message and no field errors.
            var errorBodyJsonObj: JSONObject? = null
            try {
                errorBodyJsonObj = JSONObject(errorBodyJsonStr)
            } catch (ex: Exception) {
                LogUtils.logError(logTag, "Error parsing error body obj")
            }
            var messageStr: String? = null
            if (errorBodyJsonObj != null) {
                try {
                    // `getString` throws when "message" is absent, which leaves `messageStr` null
                    // instead of failing the whole handler.
                    messageStr = errorBodyJsonObj.getString("message")
                } catch (ex: Exception) {
                    LogUtils.logError(logTag, "Error parsing message")
                }
            }
            var jsonErrorsObj: JSONObject? = null
            try {
                // `getJSONObject` throws when "errors" is missing or is not an object, which
                // leaves `jsonErrorsObj` null.
                jsonErrorsObj = errorBodyJsonObj?.getJSONObject("errors")
            } catch (ex: Exception) {
                LogUtils.logError(logTag, "Error parsing errors obj")
            }
            // Example: the body {"message":"Invalid","errors":{"email":["taken"]}} reaches the
            // lambda as message "Invalid" and errors object {"email":["taken"]}.
            return errorsAssignment(e, messageStr, jsonErrorsObj)
        }

        /** Maps each named JSON array in [jsonErrorsObj] to its string form without list braces. */
        fun mapArraysToStrings(jsonErrorsObj: JSONObject?, jsonArraysNames: List<String>): Map<String, String?> {
            // Every requested name gets an entry, even when the array is absent or malformed, so
            // subclasses can look up each key without checking for it.
            val jsonArraysStrings = hashMapOf<String, String?>()
            for (jsonArrayName in jsonArraysNames) {
                var jsonArrayString: String? = null
                if (jsonErrorsObj != null) {
                    try {
                        // `getJSONArray` throws when the name is missing or not an array. In that
                        // case `jsonArrayString` stays null, and what the map stores is whatever
                        // `removeListBraces` returns for null.
                        jsonArrayString = jsonErrorsObj.getJSONArray(jsonArrayName)?.toString()
                    } catch (ex: Exception) {
                        LogUtils.logError(logTag, "Error parsing $jsonArrayName")
                    }
                }
                val formattedJsonArrayString = FormatHelper.removeListBraces(jsonArrayString)
                // A name listed twice simply overwrites its own entry with the same value.
                jsonArraysStrings.put(jsonArrayName, formattedJsonArrayString)
            }
            return jsonArraysStrings
        }
    }

    /**
     * Token failures carry the email and password error strings, the message and the original
     * exception.
     */
    private class RxTokenErrorHandler : RxSingleErrorHandler<NetworkResult<ResponseTokenSuccess, ResponseTokenFailure>>() {

        override val errorsAssignment: (e: Exception, messageString: String?, jsonErrorsObj: JSONObject?) -> SingleSource<NetworkResult<ResponseTokenSuccess, ResponseTokenFailure>> =
                { e: Exception, messageString: String?, jsonErrorsObj: JSONObject? ->

                    val jsonArraysNames = listOf("email", "password")
                    val mappedArrays = mapArraysToStrings(jsonErrorsObj, jsonArraysNames)

                    val errors = ResponseTokenFailureErrors(
                            mappedArrays["email"],
                            mappedArrays["password"]
                    )
                    val response = ResponseTokenFailure(messageString, errors, e)
                    Single.just(NetworkResult.Failure(response))
                }

        /**
         * The getter recomputes the simple class name on each access; the same holds for the other
         * handlers' tags.
         */
        override val logTag: String
            get() = RxTokenErrorHandler::class.java.simpleName
    }

    /**
     * Reset-password failures read only the "email" array and, unlike the token and registration
     * handlers, do not keep the exception.
     */
    private class RxResetPasswordErrorHandler : RxSingleErrorHandler<NetworkResult<ResponseResetPasswordSuccess, ResponseResetPasswordFailure>>() {

        override val errorsAssignment: (e: Exception, messageString: String?, jsonErrorsObj: JSONObject?) -> SingleSource<NetworkResult<ResponseResetPasswordSuccess, ResponseResetPasswordFailure>> =
                { e: Exception, messageString: String?, jsonErrorsObj: JSONObject? ->

                    val jsonArraysNames = listOf("email")
                    val mappedArrays = mapArraysToStrings(jsonErrorsObj, jsonArraysNames)

                    val errors = ResponseResetPasswordFailureErrors(
                            mappedArrays["email"]
                    )
                    val response = ResponseResetPasswordFailure(messageString, errors)
                    Single.just(NetworkResult.Failure(response))
                }

        /**
         * Tag for reset-password error logging.
         */
        override val logTag: String
            get() = RxResetPasswordErrorHandler::class.java.simpleName
    }

    /**
     * Resend-code failures are built like reset-password ones: one "email" array and no exception.
     */
    private class RxResendCodeErrorHandler : RxSingleErrorHandler<NetworkResult<ResponseResendCodeSuccess, ResponseResendCodeFailure>>() {

        override val errorsAssignment: (e: Exception, messageString: String?, jsonErrorsObj: JSONObject?) -> SingleSource<NetworkResult<ResponseResendCodeSuccess, ResponseResendCodeFailure>> =
                { e: Exception, messageString: String?, jsonErrorsObj: JSONObject? ->

                    val jsonArraysNames = listOf("email")
                    val mappedArrays = mapArraysToStrings(jsonErrorsObj, jsonArraysNames)

                    val errors = ResponseResendCodeFailureErrors(
                            mappedArrays["email"]
                    )
                    val response = ResponseResendCodeFailure(messageString, errors)
                    Single.just(NetworkResult.Failure(response))
                }

        /**
         * Tag for resend-code error logging.
         */
        override val logTag: String
            get() = RxResendCodeErrorHandler::class.java.simpleName
    }

    /**
     * The names list order (code, email) differs from the constructor order (email, code). This is
     * harmless because values are looked up by key, not by position.
     */
    private class RxConfirmAccountErrorHandler : RxSingleErrorHandler<NetworkResult<ResponseConfirmAccountSuccess, ResponseConfirmAccountFailure>>() {

        override val errorsAssignment: (e: Exception, messageString: String?, jsonErrorsObj: JSONObject?) -> SingleSource<NetworkResult<ResponseConfirmAccountSuccess, ResponseConfirmAccountFailure>> =
                { e: Exception, messageString: String?, jsonErrorsObj: JSONObject? ->

                    val jsonArraysNames = listOf("code", "email")
                    val mappedArrays = mapArraysToStrings(jsonErrorsObj, jsonArraysNames)

                    val errors = ResponseConfirmAccountFailureErrors(
                            mappedArrays["email"],
                            mappedArrays["code"]
                    )
                    val response = ResponseConfirmAccountFailure(messageString, errors)
                    Single.just(NetworkResult.Failure(response))
                }

        /**
         * Tag for confirm-account error logging.
         */
        override val logTag: String
            get() = RxConfirmAccountErrorHandler::class.java.simpleName
    }

    /**
     * Registration failures map four arrays, "email", "password", "name" and "terms", and also
     * keep the original exception for the caller.
     */
    private class RxRegistrationErrorHandler : RxSingleErrorHandler<NetworkResult<ResponseRegisterUserSuccess, ResponseRegisterUserFailure>>() {

        override val errorsAssignment: (e: Exception, messageString: String?, jsonErrorsObj: JSONObject?) -> SingleSource<NetworkResult<ResponseRegisterUserSuccess, ResponseRegisterUserFailure>> =
                { e: Exception, messageString: String?, jsonErrorsObj: JSONObject? ->

                    val jsonArraysNames = listOf("email", "password", "name", "terms")
                    val mappedArrays = mapArraysToStrings(jsonErrorsObj, jsonArraysNames)

                    val errors = ResponseRegisterUserFailureErrors(
                            mappedArrays["email"],
                            mappedArrays["password"],
                            mappedArrays["name"],
                            mappedArrays["terms"]
                    )
                    val response = ResponseRegisterUserFailure(messageString, errors, e)
                    Single.just(NetworkResult.Failure(response))
                }

        /**
         * Tag for registration error logging.
         */
        override val logTag: String
            get() = RxRegistrationErrorHandler::class.java.simpleName
    }
}
