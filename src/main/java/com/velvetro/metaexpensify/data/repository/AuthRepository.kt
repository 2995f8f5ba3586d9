/*
 * Declares the authentication operations: five remote calls that each return a stream of results,
 * plus handling of the saved auth token and first-authorization state on the device. The remote
 * calls may return null instead of a stream, so callers must check before subscribing.
 */
package com.velvetro.metaexpensify.data.repository

import com.velvetro.metaexpensify.data.model.result.ConfirmAccountResult
import com.velvetro.metaexpensify.data.model.result.RegisterUserResult
import com.velvetro.metaexpensify.data.model.result.ResendCodeResult
import com.velvetro.metaexpensify.data.model.result.ResetPasswordResult
import com.velvetro.metaexpensify.data.model.result.TokenResult
import com.velvetro.metaexpensify.data.model.ui.ConfirmAccountUiModel
import com.velvetro.metaexpensify.data.model.ui.LoginUiModel
import com.velvetro.metaexpensify.data.model.ui.ResendCodeUiModel
import com.velvetro.metaexpensify.data.model.ui.ResetPasswordUiModel
import com.velvetro.metaexpensify.data.model.ui.SignUpUiModel

import io.reactivex.Flowable

interface AuthRepository {
    /**
     * Nullable because AuthRepositoryImpl returns null while an identical request is still
     * running.
     */
    fun getAuthTokenForUser(loginUiModel: LoginUiModel): Flowable<TokenResult>?
    fun resetPassword(resetPasswordUiModel: ResetPasswordUiModel): Flowable<ResetPasswordResult>?
    fun resendCode(resendCodeUiModel: ResendCodeUiModel): Flowable<ResendCodeResult>?
    fun confirmAccount(confirmAccountUiModel: ConfirmAccountUiModel): Flowable<ConfirmAccountResult>?
    fun registerUser(signUpUiModel: SignUpUiModel): Flowable<RegisterUserResult>?
    fun getLastSavedAuthToken(): String?
    fun checkForLastAuthToken(): String?
    fun isFirstAuthorization(): Boolean
    /**
     * Together with eraseLastAuthToken and the getters, this manages the locally persisted token
     * without any network call.
     */
    fun saveAuthToken(token: String)
    fun eraseLastAuthToken()
    /**
     * In AuthRepositoryImpl this clears the subscriptions held for in-flight requests.
     */
    fun cleanup()
}
