/*
 * Drives the sign-up, login, password-reset and account-confirmation ("welcome") screens, turning
 * screen input into one-shot LiveData events, loading flags and per-field error lists. Each
 * confirmation click clears that screen's error lists and runs Validator first. On validation
 * errors it maps each code to a string resource id and fires a failure event. Otherwise it gets an
 * Rx stream from UserManager, subscribes on the io scheduler, observes on the main thread and
 * keeps the subscription in compositeDisposable. The stream's emissions go to the matching
 * handle*OnNext, which maps NetworkResult Loading, Success and Failure onto flags and events. A
 * successful sign-up stores the returned email, which confirm and resend later depend on.
 */
package com.velvetro.metaexpensify.viewmodel

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.other.NetworkResult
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
import com.velvetro.metaexpensify.data.model.ui.WelcomeUiModel
import com.velvetro.metaexpensify.manager.UserManager
import com.velvetro.metaexpensify.service.EventTracker
import com.velvetro.metaexpensify.util.Event
import com.velvetro.metaexpensify.util.FormatHelper
import com.velvetro.metaexpensify.util.LogUtils
import com.velvetro.metaexpensify.util.Validator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Has no constructor parameters: both dependencies arrive by field injection after construction,
 * so any method can run before they are set, which is why access to them goes through
 * wrapLateinitInTryCatch.
 */
class AuthorizationVM : ViewModel() {

    /**
     * Called only inside wrapLateinitInTryCatch, so an unset tracker turns into a reinjection
     * request rather than an exception.
     */
    @Inject
    lateinit var eventTracker: EventTracker

    @Inject
    lateinit var userManager: UserManager

    private val logTag = this::class.java.simpleName

    /**
     * Fired by wrapLateinitInTryCatch each time an injected field is found unset; the operation
     * that hit it is abandoned and is not retried from here.
     */
    private val _reinjectionNeeded = MutableLiveData<Event<Unit>>()
    val reinjectionNeeded: LiveData<Event<Unit>> get() = _reinjectionNeeded

    /**
     * Holds every subscription made by the confirmation and resend methods; onCleared clears it so
     * no handler writes to LiveData after the ViewModel ends.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Written only on a successful registration, from the email in the server response, which may
     * be null; welcomeConfirmationClicked and welcomeResendClicked refuse to run while it is null.
     */
    private var welcomeEmailAddress: String? = null

    /**
     * Per-field lists of string resource ids, built on first access. They are plain lists, not
     * LiveData, so the screen reads them after the matching validation-failure event. A field can
     * collect several ids in one pass, for example codes 810 and 812 both land in the password
     * list.
     */
    private val _signUpFirstNameErrorIds: ArrayList<Int> by lazy { ArrayList<Int>() }
    private val _signUpLastNameErrorIds: ArrayList<Int> by lazy { ArrayList<Int>() }
    private val _signUpEmailErrorIds: ArrayList<Int> by lazy { ArrayList<Int>() }
    private val _signUpPasswordErrorIds: ArrayList<Int> by lazy { ArrayList<Int>() }
    private val _signUpPasswordConfirmationErrorIds: ArrayList<Int> by lazy { ArrayList<Int>() }
    private val _loginEmailErrorIds: ArrayList<Int> by lazy { ArrayList<Int>() }
    private val _loginPasswordErrorIds: ArrayList<Int> by lazy { ArrayList<Int>() }
    private val _resetPasswordEmailErrorIds: ArrayList<Int> by lazy { ArrayList<Int>() }
    private val _welcomeCodeErrorIds: ArrayList<Int> by lazy { ArrayList<Int>() }
    /**
     * Each getter returns the backing list itself as a read-only view, so a held reference sees
     * the list emptied and refilled by the next confirmation click.
     */
    val signUpFirstNameErrorIds: List<Int> get() = _signUpFirstNameErrorIds
    val signUpLastNameErrorIds: List<Int> get() = _signUpLastNameErrorIds
    val signUpEmailErrorIds: List<Int> get() = _signUpEmailErrorIds
    val signUpPasswordErrorIds: List<Int> get() = _signUpPasswordErrorIds
    val signUpPasswordConfirmationErrorIds: List<Int> get() = _signUpPasswordConfirmationErrorIds
    val loginEmailErrorIds: List<Int> get() = _loginEmailErrorIds
    val loginPasswordErrorIds: List<Int> get() = _loginPasswordErrorIds
    val resetPasswordEmailErrorIds: List<Int> get() = _resetPasswordEmailErrorIds
    val welcomeCodeErrorIds: List<Int> get() = _welcomeCodeErrorIds

    /**
     * Each carries R.string.general_validation_error when Validator returns a code the screen's
     * mapping does not recognise. The welcome event also fires when no sign-up email is stored.
     */
    private val _signUpGeneralValidationError = MutableLiveData<Event<Int>>()
    private val _loginGeneralValidationError = MutableLiveData<Event<Int>>()
    private val _resetPasswordGeneralValidationError = MutableLiveData<Event<Int>>()
    private val _welcomeGeneralValidationError = MutableLiveData<Event<Int>>()
    val signUpGeneralValidationError: LiveData<Event<Int>> get() = _signUpGeneralValidationError
    val loginGeneralValidationError: LiveData<Event<Int>> get() = _loginGeneralValidationError
    val resetPasswordGeneralValidationError: LiveData<Event<Int>> get() = _resetPasswordGeneralValidationError
    val welcomeGeneralValidationError: LiveData<Event<Int>> get() = _welcomeGeneralValidationError

    /**
     * Every emit wraps a new Event. The four loading flags start false, turn true on
     * NetworkResult.Loading and false on Success, Failure or onError. onComplete leaves them as
     * they are, and the welcome flag is shared by resend and confirm.
     */
    private val _signUpSuccess = MutableLiveData<Event<Unit>>()
    private val _signUpValidationFailure = MutableLiveData<Event<Unit>>()
    private val _loginSuccess = MutableLiveData<Event<Unit>>()
    private val _loginValidationFailure = MutableLiveData<Event<Unit>>()
    private val _resetPasswordSuccess = MutableLiveData<Event<String>>()
    private val _resetPasswordValidationFailure = MutableLiveData<Event<Unit>>()
    private val _resendCodeSuccess = MutableLiveData<Event<Unit>>()
    private val _welcomeSuccess = MutableLiveData<Event<Unit>>()
    private val _welcomeValidationFailure = MutableLiveData<Event<Unit>>()
    /**
     * operationFailure carries readable text: either the server error built by FormatHelper or a
     * throwable's message. generalNetworkingError carries a resource id instead, used when no such
     * text is available.
     */
    private val _operationFailure = MutableLiveData<Event<String>>()
    private val _generalNetworkingError = MutableLiveData<Event<Int>>()
    private val _signUpScreenRequested = MutableLiveData<Event<Unit>>()
    private val _loginScreenRequested = MutableLiveData<Event<Unit>>()
    private val _resetPasswordScreenRequested = MutableLiveData<Event<Unit>>()
    private val _welcomeScreenRequested = MutableLiveData<Event<Unit>>()
    private val _loginOperationLoading = MutableLiveData<Boolean>(false)
    private val _resetPasswordOperationLoading = MutableLiveData<Boolean>(false)
    private val _welcomeOperationLoading = MutableLiveData<Boolean>(false)
    private val _signUpOperationLoading = MutableLiveData<Boolean>(false)
    val signUpSuccess: LiveData<Event<Unit>> get() = _signUpSuccess
    val signUpValidationFailure: LiveData<Event<Unit>> get() = _signUpValidationFailure
    val loginSuccess: LiveData<Event<Unit>> get() = _loginSuccess
    val loginValidationFailure: LiveData<Event<Unit>> get() = _loginValidationFailure
    val resetPasswordSuccess: LiveData<Event<String>> get() = _resetPasswordSuccess
    val resetPasswordValidationFailure: LiveData<Event<Unit>> get() = _resetPasswordValidationFailure
    val resendCodeSuccess: LiveData<Event<Unit>> get() = _resendCodeSuccess
    val welcomeSuccess: LiveData<Event<Unit>> get() = _welcomeSuccess
    val welcomeValidationFailure: LiveData<Event<Unit>> get() = _welcomeValidationFailure
    val operationFailure: LiveData<Event<String>> get() = _operationFailure
    val generalNetworkingError: LiveData<Event<Int>> get() = _generalNetworkingError
    val signUpScreenRequested: LiveData<Event<Unit>> get() = _signUpScreenRequested
    val loginScreenRequested: LiveData<Event<Unit>> get() = _loginScreenRequested
    val resetPasswordScreenRequested: LiveData<Event<Unit>> get() = _resetPasswordScreenRequested
    val welcomeScreenRequested: LiveData<Event<Unit>> get() = _welcomeScreenRequested
    val loginOperationLoading: LiveData<Boolean> get() = _loginOperationLoading
    val resetPasswordOperationLoading: LiveData<Boolean> get() = _resetPasswordOperationLoading
    val welcomeOperationLoading: LiveData<Boolean> get() = _welcomeOperationLoading
    val signUpOperationLoading: LiveData<Boolean> get() = _signUpOperationLoading
    /**
     * Returns an empty string while no sign-up email is stored, so callers cannot tell that from a
     * stored empty value.
     */
    val welcomeEmail: String get() = welcomeEmailAddress ?: ""

    /**
     * clear() disposes the subscriptions still in flight, so pending emissions are dropped before
     * the base class finishes teardown.
     */
    override fun onCleared() {
        compositeDisposable.clear()
        LogUtils.logInfo(logTag, "AuthorizationVM cleared.")
        super.onCleared()
    }

    /**
     * Returns false, and also fires reinjectionNeeded, when userManager has not been injected, so
     * false does not prove the user has authorized before.
     */
    fun isFirstAuthorization(): Boolean {
        var result = false
        wrapLateinitInTryCatch {
            result = userManager.isFirstAuthorization()
        }
        return result
    }

    /**
     * Returns false and fires reinjectionNeeded when userManager is not injected, which makes that
     * case look the same as a logged-out user.
     */
    fun isUserLoggedIn(): Boolean {
        var result = false
        wrapLateinitInTryCatch {
            result = userManager.isUserLoggedIn()
        }
        return result
    }

    /**
     * Stale field errors are cleared before validating so old messages never mix with the new
     * ones. For example, Validator returns [800, 810]: the first-name and password lists each get
     * one id, then signUpValidationFailure fires once.
     */
    fun signUpConfirmationClicked(signUpUiModel: SignUpUiModel) {
        clearPreviousSignUpErrorCodes()
        val validationErrors = Validator.validateSignUpUiModel(signUpUiModel)
        if (validationErrors.isEmpty()) {
            wrapLateinitInTryCatch {
                // A null stream is skipped by ?.run, so nothing is subscribed and no loading flag
                // or event changes.
                val flowable = userManager.registerUser(signUpUiModel)
                flowable?.run {
                    compositeDisposable.add(
                        this
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { handleRegisterUserOnNext(it, signUpUiModel.email) },
                                { handleRegisterUserOnError(it, signUpUiModel.email) },
                                { handleRegisterUserOnComplete() }
                            )
                    )
                }
            }
        } else {
            // Lists are filled before the failure event is set, so an observer reacting to the
            // event reads complete lists.
            validationErrors.forEach { handleSignUpValidationError(it) }
            _signUpValidationFailure.value = Event(Unit)
        }
    }

    /**
     * Pure navigation: only emits a request for the login screen.
     */
    fun signUpLoginClicked() {
        _loginScreenRequested.value = Event(Unit)
    }

    /**
     * Pure navigation: only emits a request for the password-reset screen.
     */
    fun loginForgotPasswordClicked() {
        _resetPasswordScreenRequested.value = Event(Unit)
    }

    /**
     * Same validate-then-subscribe flow as sign-up; a null token stream from getAuthToken means
     * nothing is sent and no loading flag changes.
     */
    fun loginConfirmationClicked(loginUiModel: LoginUiModel) {
        clearPreviousLoginErrorCodes()
        val validationErrors = Validator.validateLoginUiModel(loginUiModel)
        if (validationErrors.isEmpty()) {
            wrapLateinitInTryCatch {
                val flowable = userManager.getAuthToken(loginUiModel)
                flowable?.run {
                    compositeDisposable.add(
                        this
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { handleAuthTokenOnNext(it) },
                                { handleAuthTokenError(it) },
                                { handleAuthTokenComplete() }
                            )
                    )
                }
            }
        } else {
            // Email codes and the password code can both occur, so both lists may be filled before
            // loginValidationFailure fires.
            validationErrors.forEach { handleLoginValidationError(it) }
            _loginValidationFailure.value = Event(Unit)
        }
    }

    /**
     * Pure navigation: only emits a request for the sign-up screen.
     */
    fun loginSignUpClicked() {
        _signUpScreenRequested.value = Event(Unit)
    }

    /**
     * Same validate-then-subscribe flow; only the email field is checked, so only one list is
     * cleared and refilled.
     */
    fun resetPasswordConfirmationClicked(resetPasswordUiModel: ResetPasswordUiModel) {
        clearPreviousResetPasswordErrorCodes()
        val validationErrors = Validator.validateResetPasswordUiModel(resetPasswordUiModel)
        if (validationErrors.isEmpty()) {
            wrapLateinitInTryCatch {
                val flowable = userManager.resetPassword(resetPasswordUiModel)
                flowable?.run {
                    compositeDisposable.add(
                        this
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { handleResetPasswordOnNext(it) },
                                { handleResetPasswordOnError(it) },
                                { handleResetPasswordOnComplete() }
                            )
                    )
                }
            }
        } else {
            validationErrors.forEach { handleResetPasswordValidationError(it) }
            _resetPasswordValidationFailure.value = Event(Unit)
        }
    }

    /**
     * Emits the same login-screen request as signUpLoginClicked and welcomeLogOutClicked.
     */
    fun resetPasswordBackToLoginClicked() {
        _loginScreenRequested.value = Event(Unit)
    }

    /**
     * Validation runs before the stored email is checked, so an empty code is reported even when
     * no email is stored.
     */
    fun welcomeConfirmationClicked(welcomeUiModel: WelcomeUiModel) {
        clearPreviousWelcomeErrorCodes()
        val validationErrors = Validator.validateWelcomeUiModel(welcomeUiModel)
        if (validationErrors.isEmpty()) {
            val email = welcomeEmailAddress
            // With no stored email the click ends with only the general error:
            // welcomeValidationFailure is not fired and nothing is sent.
            if (email == null) {
                _welcomeGeneralValidationError.value = Event(R.string.general_validation_error)
                return
            }
            // The request pairs the email kept from registration with the code the user typed; the
            // welcome screen itself supplies no email.
            val confirmAccountUiModel = ConfirmAccountUiModel(
                email,
                welcomeUiModel.code
            )
            wrapLateinitInTryCatch {
                val flowable = userManager.confirmAccount(confirmAccountUiModel)
                flowable?.run {
                    compositeDisposable.add(
                        this
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { handleConfirmAccountOnNext(it) },
                                { handleConfirmAccountOnError(it) },
                                { handleConfirmAccountOnComplete() }
                            )
                    )
                }
            }
        } else {
            validationErrors.forEach { handleWelcomeValidationError(it) }
            _welcomeValidationFailure.value = Event(Unit)
        }
    }

    /**
     * Unlike the confirmation methods, there is no Validator step and no error list is cleared;
     * the stored email is the only precondition.
     */
    fun welcomeResendClicked() {
        val email = welcomeEmailAddress
        if (email == null) {
            _welcomeGeneralValidationError.value = Event(R.string.general_validation_error)
        } else {
            val resendCodeUiModel = ResendCodeUiModel(email)
            wrapLateinitInTryCatch {
                val flowable = userManager.resendConfirmationCode(resendCodeUiModel)
                flowable?.run {
                    compositeDisposable.add(
                        this
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { handleResendCodeOnNext(it) },
                                { handleResendCodeOnError(it) },
                                { handleResendCodeOnComplete() }
                            )
                    )
                }
            }
        }
    }

    /**
     * Only requests the login screen; no call is made to userManager here, so session state is
     * left as it is.
     */
    fun welcomeLogOutClicked() {
        _loginScreenRequested.value = Event(Unit)
    }

    /**
     * Tracking only; no navigation or state change.
     */
    fun loginScreenOpened() {
        trackLoginScreenOpened()
    }

    fun signUpScreenOpened() {
        trackSignUpScreenOpened()
    }

    /**
     * Each tracking helper wraps its own call, so an unset tracker fires reinjectionNeeded but the
     * caller's next steps still run; for example, a login still completes after trackLoginSuccess
     * fails.
     */
    private fun trackLoginScreenOpened() {
        wrapLateinitInTryCatch {
            eventTracker.trackLoginScreenOpened()
        }
    }

    private fun trackLoginSuccess() {
        wrapLateinitInTryCatch {
            eventTracker.trackLoginSuccess()
        }
    }

    private fun trackRegistrationCodeSuccess() {
        wrapLateinitInTryCatch {
            eventTracker.trackRegistrationCodeSuccess()
        }
    }

    private fun trackSignUpScreenOpened() {
        wrapLateinitInTryCatch {
            eventTracker.trackSignUpScreenOpened()
        }
    }

    private fun trackSignUpSuccess(email: String?) {
        wrapLateinitInTryCatch {
            eventTracker.trackSignUpSuccess(email)
        }
    }

    /**
     * error and msg are nullable because the two paths fill them differently: the onNext failure
     * path passes the error body's exception and message, while onError passes the throwable cast
     * to Exception and a null message.
     */
    private fun trackSignUpFailure(email: String?, error: Exception?, msg: String?) {
        wrapLateinitInTryCatch {
            eventTracker.trackSignUpFailure(email, error, msg)
        }
    }

    private fun trackLoginFailure(error: Exception?, msg: String?) {
        wrapLateinitInTryCatch {
            eventTracker.trackLoginFailure(error, msg)
        }
    }

    private fun trackPasswordRecoveryRequest() {
        wrapLateinitInTryCatch {
            eventTracker.trackPasswordRecoveryRequest()
        }
    }

    /**
     * The stream is expected to emit Loading and later Success or Failure; each emission is
     * handled on its own, and a Remote result is the only kind acted on.
     */
    @VisibleForTesting
    internal fun handleAuthTokenOnNext(t: TokenResult) {
        LogUtils.logInfo(logTag, "authToken onNext $t")
        // Any other TokenResult subtype is only logged, so the loading flag keeps whatever value
        // it had.
        when (t) {
            is TokenResult.Remote -> {
                when (val result = t.result) {
                    is NetworkResult.Loading -> {
                        _loginOperationLoading.value = true
                    }
                    is NetworkResult.Success -> {
                        _loginOperationLoading.value = false
                        // The let block ends in an assignment and so yields Unit, which means the
                        // elvis branch runs only when data, its inner data or accessToken is null.
                        // The order is tracking, storing the token and then the success event, so
                        // observers of loginSuccess see the user already logged in.
                        result.data.data?.accessToken?.let { authToken ->
                            trackLoginSuccess()
                            userManager.loginUser(authToken)
                            _loginSuccess.value = Event(Unit)
                        } ?: _generalNetworkingError.run {
                            value = Event(R.string.general_networking_error)
                        }
                    }
                    is NetworkResult.Failure -> {
                        _loginOperationLoading.value = false
                        // Field errors for email and password are merged with the top-level
                        // message; if FormatHelper returns a blank string, handleConstructedError
                        // falls back to the general networking error.
                        result.error.run {
                            val constructedError = FormatHelper.constructError(
                                message,
                                listOf(errors?.email, errors?.password)
                            )
                            trackLoginFailure(exception, message)
                            handleConstructedError(constructedError)
                        }
                    }
                }
            }
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    /**
     * Same Loading/Success/Failure mapping as login, but a Failure here is not sent to the
     * tracker.
     */
    @VisibleForTesting
    internal fun handleResetPasswordOnNext(t: ResetPasswordResult) {
        LogUtils.logInfo(logTag, "resetPassword onNext $t")
        when (t) {
            is ResetPasswordResult.Remote -> {
                when (val result = t.result) {
                    is NetworkResult.Loading -> {
                        _resetPasswordOperationLoading.value = true
                    }
                    is NetworkResult.Success -> {
                        trackPasswordRecoveryRequest()
                        _resetPasswordOperationLoading.value = false
                        // A success without a message still emits, carrying an empty string, so
                        // the screen cannot tell a missing message from an empty one.
                        val message = result.data.data?.message ?: ""
                        _resetPasswordSuccess.value = Event(message)
                    }
                    is NetworkResult.Failure -> {
                        _resetPasswordOperationLoading.value = false
                        result.error.run {
                            // Only the email field error is merged with the message, since the
                            // request carries no other field.
                            val constructedError = FormatHelper.constructError(
                                message,
                                listOf(errors?.email)
                            )
                            handleConstructedError(constructedError)
                        }
                    }
                }
            }
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    /**
     * Shares _welcomeOperationLoading with handleConfirmAccountOnNext, so a resend finishing can
     * clear the spinner while a confirm is still running.
     */
    @VisibleForTesting
    internal fun handleResendCodeOnNext(t: ResendCodeResult) {
        LogUtils.logInfo(logTag, "resendCode onNext $t")
        when (t) {
            is ResendCodeResult.Remote -> {
                when (val result = t.result) {
                    is NetworkResult.Loading -> {
                        _welcomeOperationLoading.value = true
                    }
                    is NetworkResult.Success -> {
                        _welcomeOperationLoading.value = false
                        _resendCodeSuccess.value = Event(Unit)
                    }
                    is NetworkResult.Failure -> {
                        _welcomeOperationLoading.value = false
                        result.error.run {
                            // Only the email field error is merged with the server message.
                            val constructedError = FormatHelper.constructError(message, listOf(errors?.email))
                            handleConstructedError(constructedError)
                        }
                    }
                }
            }
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    /**
     * Same mapping as login, except that storing the token is wrapped, so an unset userManager
     * fires reinjectionNeeded and welcomeSuccess is still emitted.
     */
    @VisibleForTesting
    internal fun handleConfirmAccountOnNext(t: ConfirmAccountResult) {
        LogUtils.logInfo(logTag, "confirmAccount onNext $t")
        when (t) {
            is ConfirmAccountResult.Remote -> {
                when (val result = t.result) {
                    is NetworkResult.Loading -> {
                        _welcomeOperationLoading.value = true
                    }
                    is NetworkResult.Success -> {
                        // Tracking happens before the token check, so it is recorded even when the
                        // response has no token and the general networking error follows.
                        trackRegistrationCodeSuccess()
                        _welcomeOperationLoading.value = false
                        result.data.data?.accessToken?.let { authToken ->
                            wrapLateinitInTryCatch {
                                userManager.loginUser(authToken)
                            }
                            _welcomeSuccess.value = Event(Unit)
                        } ?: _generalNetworkingError.run {
                            value = Event(R.string.general_networking_error)
                        }
                    }
                    is NetworkResult.Failure -> {
                        _welcomeOperationLoading.value = false
                        result.error.run {
                            // The code field error comes before the email error in the list given
                            // to FormatHelper.
                            val constructedError = FormatHelper.constructError(
                                message,
                                listOf(errors?.code, errors?.email)
                            )
                            handleConstructedError(constructedError)
                        }
                    }
                }
            }
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    /**
     * email is the address the user typed and is used only for failure tracking; the success path
     * uses the address from the response.
     */
    @VisibleForTesting
    internal fun handleRegisterUserOnNext(t: RegisterUserResult, email: String?) {
        LogUtils.logInfo(logTag, "registerUser onNext $t")
        when (t) {
            is RegisterUserResult.Remote -> {
                when (val result = t.result) {
                    is NetworkResult.Loading -> {
                        _signUpOperationLoading.value = true
                    }
                    is NetworkResult.Success -> {
                        // The stored email is overwritten even when the response has none.
                        // signUpSuccess still fires, and the following confirm or resend will then
                        // stop with the general validation error.
                        val userEmail = result.data.data?.result?.email
                        trackSignUpSuccess(userEmail)
                        welcomeEmailAddress = userEmail
                        _signUpOperationLoading.value = false
                        _signUpSuccess.value = Event(Unit)
                    }
                    is NetworkResult.Failure -> {
                        _signUpOperationLoading.value = false
                        result.error.run {
                            // Email, name, password and terms field errors are merged with the
                            // message in that order.
                            val constructedError = FormatHelper.constructError(
                                message,
                                listOf(errors?.email, errors?.name, errors?.password, errors?.terms)
                            )
                            trackSignUpFailure(email, exception, message)
                            handleConstructedError(constructedError)
                        }
                    }
                }
            }
            else -> LogUtils.logWarning(logTag, "Unsupported class")
        }
    }

    /**
     * isBlank treats empty and whitespace-only text alike, so neither ever reaches
     * operationFailure.
     */
    private fun handleConstructedError(constructedError: String) {
        when {
            constructedError.isBlank() -> _generalNetworkingError.value =
                Event(R.string.general_networking_error)
            else -> _operationFailure.value = Event(constructedError)
        }
    }

    /**
     * Runs once when the stream terminates with an error. The cast yields null for a Throwable
     * that is not an Exception, such as an Error, and the tracker then receives only nulls.
     */
    @VisibleForTesting
    internal fun handleAuthTokenError(t: Throwable) {
        trackLoginFailure(t as? Exception, null)
        _loginOperationLoading.value = false
        defaultErrorHandler("authToken", t)
    }

    /**
     * Turns the reset spinner off before reporting, matching the other onError handlers.
     */
    @VisibleForTesting
    internal fun handleResetPasswordOnError(t: Throwable) {
        _resetPasswordOperationLoading.value = false
        defaultErrorHandler("resetPassword", t)
    }

    /**
     * Clears the shared welcome flag, which also hides any spinner shown for a confirm in
     * progress.
     */
    @VisibleForTesting
    internal fun handleResendCodeOnError(t: Throwable) {
        _welcomeOperationLoading.value = false
        defaultErrorHandler("resendCode", t)
    }

    /**
     * Clears the shared welcome flag, which also hides any spinner shown for a resend in progress.
     */
    @VisibleForTesting
    internal fun handleConfirmAccountOnError(t: Throwable) {
        _welcomeOperationLoading.value = false
        defaultErrorHandler("confirmAccount", t)
    }

    /**
     * Tracks the failure with the typed email before clearing the flag and reporting the
     * throwable's text.
     */
    @VisibleForTesting
    internal fun handleRegisterUserOnError(t: Throwable, email: String?) {
        trackSignUpFailure(email, t as? Exception, null)
        _signUpOperationLoading.value = false
        defaultErrorHandler("registerUser", t)
    }

    private fun defaultErrorHandler(tag: String, t: Throwable) {
        // The tag names the operation so log lines from the five streams can be told apart.
        LogUtils.logError(logTag, "$tag onError $t")
        // localizedMessage can be null, so toString is the fallback and operationFailure never
        // carries null. Each caller has already turned its loading flag off.
        _operationFailure.value = Event(t.localizedMessage ?: t.toString())
    }

    /**
     * Completion only logs; loading flags keep the value set by the last onNext.
     */
    @VisibleForTesting
    internal fun handleAuthTokenComplete() {
        defaultCompleteHandler("authToken")
    }

    @VisibleForTesting
    internal fun handleResetPasswordOnComplete() {
        defaultCompleteHandler("resetPassword")
    }

    @VisibleForTesting
    internal fun handleResendCodeOnComplete() {
        defaultCompleteHandler("resendCode")
    }

    @VisibleForTesting
    internal fun handleConfirmAccountOnComplete() {
        defaultCompleteHandler("confirmAccount")
    }

    /**
     * Registration completion only logs; the stored email and flags are settled by the earlier
     * emissions.
     */
    @VisibleForTesting
    internal fun handleRegisterUserOnComplete() {
        defaultCompleteHandler("registerUser")
    }

    /**
     * Shared by all five onComplete handlers.
     */
    private fun defaultCompleteHandler(tag: String) {
        LogUtils.logInfo(logTag, "$tag onComplete")
    }

    /**
     * Called first in signUpConfirmationClicked so each click's lists reflect only that click's
     * validation.
     */
    private fun clearPreviousSignUpErrorCodes() {
        _signUpFirstNameErrorIds.clear()
        _signUpLastNameErrorIds.clear()
        _signUpEmailErrorIds.clear()
        _signUpPasswordErrorIds.clear()
        _signUpPasswordConfirmationErrorIds.clear()
    }

    /**
     * Both login lists are cleared together because a single validation pass can refill either
     * one.
     */
    private fun clearPreviousLoginErrorCodes() {
        _loginEmailErrorIds.clear()
        _loginPasswordErrorIds.clear()
    }

    /**
     * The reset screen has only one field list.
     */
    private fun clearPreviousResetPasswordErrorCodes() {
        _resetPasswordEmailErrorIds.clear()
    }

    /**
     * The welcome screen has only the code list; welcomeResendClicked never clears it.
     */
    private fun clearPreviousWelcomeErrorCodes() {
        _welcomeCodeErrorIds.clear()
    }

    // Requests re-injection when an injected lateinit property is accessed before it was set.
    private fun wrapLateinitInTryCatch(operation: () -> Unit) {
        // Only UninitializedPropertyAccessException is caught; any other exception from the
        // operation propagates to the caller. Steps the lambda completed before the failing access
        // are not undone.
        try {
            operation()
        } catch (e: UninitializedPropertyAccessException) {
            _reinjectionNeeded.value = Event(Unit)
        }
    }

    /**
     * Code 818 goes to the code field; any other code sets the general event, and when several
     * unmapped codes arrive the LiveData keeps the last value set.
     */
    private fun handleWelcomeValidationError(errorCode: Int) {
        when (errorCode) {
            818 -> _welcomeCodeErrorIds.add(R.string.error_welcome_empty_code)
            else -> _welcomeGeneralValidationError.value = Event(R.string.general_validation_error)
        }
    }

    /**
     * Codes 815 and 816 both go to the single email list; any other code becomes the general reset
     * error.
     */
    private fun handleResetPasswordValidationError(errorCode: Int) {
        when (errorCode) {
            815 -> _resetPasswordEmailErrorIds.add(R.string.error_empty_email)
            816 -> _resetPasswordEmailErrorIds.add(R.string.error_invalid_email)
            else -> _resetPasswordGeneralValidationError.value = Event(R.string.general_validation_error)
        }
    }

    /**
     * Codes 815 and 816 go to the email list and 817 to the password list; anything else becomes
     * the general login error.
     */
    private fun handleLoginValidationError(errorCode: Int) {
        when (errorCode) {
            815 -> _loginEmailErrorIds.add(R.string.error_empty_email)
            816 -> _loginEmailErrorIds.add(R.string.error_invalid_email)
            817 -> _loginPasswordErrorIds.add(R.string.error_empty_password)
            else -> _loginGeneralValidationError.value = Event(R.string.general_validation_error)
        }
    }

    /**
     * Several codes share a field, so for example codes 802 and 814 together leave two ids in the
     * email list. Codes not in the range handled here become the general sign-up error.
     */
    private fun handleSignUpValidationError(errorCode: Int) {
        when (errorCode) {
            800 -> _signUpFirstNameErrorIds.add(R.string.error_sign_up_empty_first_name)
            801 -> _signUpLastNameErrorIds.add(R.string.error_sign_up_empty_last_name)
            802 -> _signUpEmailErrorIds.add(R.string.error_sign_up_empty_email)
            803 -> _signUpPasswordErrorIds.add(R.string.error_sign_up_empty_password)
            804 -> _signUpPasswordConfirmationErrorIds.add(R.string.error_sign_up_empty_password_confirmation)
            805 -> _signUpPasswordConfirmationErrorIds.add(R.string.error_sign_up_password_do_not_match)
            806 -> _signUpFirstNameErrorIds.add(R.string.error_sign_up_forbidden_first_name)
            807 -> _signUpLastNameErrorIds.add(R.string.error_sign_up_forbidden_last_name)
            808 -> _signUpFirstNameErrorIds.add(R.string.error_sign_up_long_first_name)
            809 -> _signUpLastNameErrorIds.add(R.string.error_sign_up_long_last_name)
            810 -> _signUpPasswordErrorIds.add(R.string.error_sign_up_short_password)
            811 -> _signUpPasswordErrorIds.add(R.string.error_sign_up_long_password)
            812 -> _signUpPasswordErrorIds.add(R.string.error_sign_up_forbidden_password)
            813 -> _signUpEmailErrorIds.add(R.string.error_sign_up_forbidden_email)
            814 -> _signUpEmailErrorIds.add(R.string.error_sign_up_invalid_email)
            else -> _signUpGeneralValidationError.value = Event(R.string.general_validation_error)
        }
    }
}
