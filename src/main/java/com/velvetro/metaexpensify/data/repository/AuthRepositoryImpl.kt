/*
 * Each remote method builds a request body from its UI model and passes it through
 * BaseRepository.lockOperation. Inside, it merges an immediate Loading result with the mapped
 * network response, so a subscriber sees Remote(Loading) first and then Remote(outcome). Each
 * operation has its own lock key. A repeat of a call still in progress gets null instead of a
 * second request, while different operations can overlap. Token and first-authorization calls go
 * straight to authLocalSource with no locking. Subscriptions taken by the concurrency helper are
 * gathered in compositeDisposable until cleanup clears them.
 */
package com.velvetro.metaexpensify.data.repository

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.result.ConfirmAccountResult
import com.velvetro.metaexpensify.data.model.result.RegisterUserResult
import com.velvetro.metaexpensify.data.model.result.ResendCodeResult
import com.velvetro.metaexpensify.data.model.result.ResetPasswordResult
import com.velvetro.metaexpensify.data.model.result.TokenResult
import com.velvetro.metaexpensify.data.model.retrofit.BodyConfirmAccount
import com.velvetro.metaexpensify.data.model.retrofit.BodyRegisterUser
import com.velvetro.metaexpensify.data.model.retrofit.BodyResendCode
import com.velvetro.metaexpensify.data.model.retrofit.BodyResetPassword
import com.velvetro.metaexpensify.data.model.retrofit.BodyToken
import com.velvetro.metaexpensify.data.model.ui.ConfirmAccountUiModel
import com.velvetro.metaexpensify.data.model.ui.LoginUiModel
import com.velvetro.metaexpensify.data.model.ui.ResendCodeUiModel
import com.velvetro.metaexpensify.data.model.ui.ResetPasswordUiModel
import com.velvetro.metaexpensify.data.model.ui.SignUpUiModel
import com.velvetro.metaexpensify.data.source.AuthLocalSource
import com.velvetro.metaexpensify.data.source.AuthRemoteSource
import com.velvetro.metaexpensify.util.NetworkingConcurrencyHelper

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class AuthRepositoryImpl @Inject constructor(
    private val authLocalSource: AuthLocalSource,
    private val authRemoteSource: AuthRemoteSource,
    override val networkingConcurrencyHelper: NetworkingConcurrencyHelper
) : BaseRepository(), AuthRepository {

    /**
     * Uses the runtime class name, which BaseRepository puts in its "already in process" warning.
     */
    override val logTag: String = javaClass.simpleName
    /**
     * Receives the concurrency helper's subscription for each started operation.
     */
    override val compositeDisposable = CompositeDisposable()

    /**
     * For example, tapping login twice before the first response arrives gives the second call
     * null, because KEY_LOGIN is still marked in progress.
     */
    override fun getAuthTokenForUser(loginUiModel: LoginUiModel): Flowable<TokenResult>? {
        return lockOperation(KEY_LOGIN) {
            // Single.just emits on subscription, so Loading reaches subscribers before the network
            // result. An error from the remote Single ends the merged stream after Loading.
            Single.merge(
                Single.just(TokenResult.Remote(NetworkResult.Loading)),
                authRemoteSource.getAuthTokenForUser(
                    BodyToken(
                        email = loginUiModel.email,
                        password = loginUiModel.password
                    )
                ).map {
                    // Wraps whatever NetworkResult the remote source produced, so success and
                    // failure values share the Remote type with Loading.
                    TokenResult.Remote(it)
                }
            )
        }
    }

    /**
     * Only the email is sent; the lock key keeps repeated taps from sending duplicate reset
     * requests.
     */
    override fun resetPassword(resetPasswordUiModel: ResetPasswordUiModel): Flowable<ResetPasswordResult>? {
        return lockOperation(KEY_RESET_PASSWORD) {
            Single.merge(
                Single.just(ResetPasswordResult.Remote(NetworkResult.Loading)),
                authRemoteSource.resetPassword(
                    BodyResetPassword(
                        email = resetPasswordUiModel.email
                    )
                ).map {
                    ResetPasswordResult.Remote(it)
                }
            )
        }
    }

    /**
     * Calls resendConfirmationCode on the remote source, locked under its own key.
     */
    override fun resendCode(resendCodeUiModel: ResendCodeUiModel): Flowable<ResendCodeResult>? {
        return lockOperation(KEY_RESEND_CODE) {
            Single.merge(
                Single.just(ResendCodeResult.Remote(NetworkResult.Loading)),
                authRemoteSource.resendConfirmationCode(
                    BodyResendCode(
                        email = resendCodeUiModel.email
                    )
                ).map {
                    ResendCodeResult.Remote(it)
                }
            )
        }
    }

    /**
     * Sends both the email and the code the user typed.
     */
    override fun confirmAccount(confirmAccountUiModel: ConfirmAccountUiModel): Flowable<ConfirmAccountResult>? {
        return lockOperation(KEY_CONFIRM_ACCOUNT) {
            Single.merge(
                Single.just(ConfirmAccountResult.Remote(NetworkResult.Loading)),
                authRemoteSource.confirmAccount(
                    BodyConfirmAccount(
                        email = confirmAccountUiModel.email,
                        code = confirmAccountUiModel.code
                    )
                ).map {
                    ConfirmAccountResult.Remote(it)
                }
            )
        }
    }

    /**
     * The UI model's firstName is sent as name, and terms is always sent as true whatever the UI
     * holds.
     */
    override fun registerUser(signUpUiModel: SignUpUiModel): Flowable<RegisterUserResult>? {
        return lockOperation(KEY_REGISTER_USER) {
            Single.merge(
                Single.just(RegisterUserResult.Remote(NetworkResult.Loading)),
                authRemoteSource.registerUser(
                    BodyRegisterUser(
                        email = signUpUiModel.email,
                        name = signUpUiModel.firstName,
                        lastName = signUpUiModel.lastName,
                        password = signUpUiModel.password,
                        passwordConfirmation = signUpUiModel.passwordConfirmation,
                        terms = true
                    )
                ).map {
                    RegisterUserResult.Remote(it)
                }
            )
        }
    }

    /**
     * This method and the four after it pass straight through to authLocalSource.
     */
    override fun getLastSavedAuthToken(): String? {
        return authLocalSource.getLastSavedAuthToken()
    }

    override fun checkForLastAuthToken(): String? {
        return authLocalSource.checkForLastAuthToken()
    }

    override fun isFirstAuthorization(): Boolean {
        return authLocalSource.isFirstAuthorization()
    }

    override fun saveAuthToken(token: String) {
        authLocalSource.saveAuthToken(token)
    }

    override fun eraseLastAuthToken() {
        authLocalSource.eraseLastAuthToken()
    }

    /**
     * clear() disposes the held subscriptions but leaves the composite usable, so later operations
     * can still add to it.
     */
    override fun cleanup() {
        compositeDisposable.clear()
    }

    /**
     * Each key must be distinct. Two operations sharing one key would block each other.
     */
    companion object {
        private const val KEY_LOGIN = 1L
        private const val KEY_RESET_PASSWORD = 2L
        private const val KEY_RESEND_CODE = 3L
        private const val KEY_CONFIRM_ACCOUNT = 4L
        private const val KEY_REGISTER_USER = 5L
    }
}
