/*
 * Contract for the account calls made without a stored token: registering, confirming an account,
 * getting a token, resetting a password and resending a confirmation code. Each method takes one
 * request body and returns a Single of NetworkResult, typed by that call's success and failure
 * response models, so callers handle both outcomes through one type.
 */
package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.BodyConfirmAccount
import com.velvetro.metaexpensify.data.model.retrofit.BodyRegisterUser
import com.velvetro.metaexpensify.data.model.retrofit.BodyResendCode
import com.velvetro.metaexpensify.data.model.retrofit.BodyResetPassword
import com.velvetro.metaexpensify.data.model.retrofit.BodyToken
import com.velvetro.metaexpensify.data.model.retrofit.ResponseConfirmAccountFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseConfirmAccountSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseRegisterUserFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseRegisterUserSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseResendCodeFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseResendCodeSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseResetPasswordFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseResetPasswordSuccess
import com.velvetro.metaexpensify.data.model.retrofit.ResponseTokenFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseTokenSuccess

import io.reactivex.Single

/**
 * Data source for authorization.
 *
 */
interface AuthRemoteSource {

    /**
     * The matching Api method declares only the success type, so the implementation has to build
     * the failure side of this NetworkResult itself.
     */
    fun registerUser(
        body: BodyRegisterUser
    ): Single<NetworkResult
    <ResponseRegisterUserSuccess,
            ResponseRegisterUserFailure>>

    fun confirmAccount(
        body: BodyConfirmAccount
    ): Single<NetworkResult
    <ResponseConfirmAccountSuccess,
            ResponseConfirmAccountFailure>>

    /**
     * Unlike the user and device calls, this takes no token parameter; everything it sends travels
     * in the body.
     */
    fun getAuthTokenForUser(
        body: BodyToken,
    ): Single<NetworkResult
    <ResponseTokenSuccess,
            ResponseTokenFailure>>

    fun resetPassword(
        body: BodyResetPassword
    ): Single<NetworkResult
    <ResponseResetPasswordSuccess,
            ResponseResetPasswordFailure>>

    fun resendConfirmationCode(
        body: BodyResendCode
    ): Single<NetworkResult
    <ResponseResendCodeSuccess,
            ResponseResendCodeFailure>>
}
