/*
 * Tracks whether a user is logged in by holding a set of Dagger components built from the auth
 * token, and passes authentication requests on to AuthRepository. Logging in saves the token and
 * builds every component from it. This happens either from a fresh token or from a stored one that
 * isUserLoggedIn finds. Logging out erases the token, sets all components back to null and cleans
 * up the repository. Callers reach the components through nullable properties. These stay null
 * until a login happens and become null again after logout.
 */
package com.velvetro.metaexpensify.manager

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
import com.velvetro.metaexpensify.data.repository.AuthRepository
import com.velvetro.metaexpensify.di.component.CategoryComponent
import com.velvetro.metaexpensify.di.component.CurrencyComponent
import com.velvetro.metaexpensify.di.component.ExpenseReportComponent
import com.velvetro.metaexpensify.di.component.UserComponent

import io.reactivex.Flowable

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserManager @Inject constructor(private val authRepository: AuthRepository,
                                      private val expenseReportComponentFactory: ExpenseReportComponent.Factory,
                                      private val categoryComponentFactory: CategoryComponent.Factory,
                                      private val currencyComponentFactory: CurrencyComponent.Factory,
                                      private val userComponentFactory: UserComponent.Factory) {

    /**
     * Backing field for both expensesComponent and reportsComponent; it and the other three
     * component fields can be changed only inside this class.
     */
    private var expenseReportComponent: ExpenseReportComponent? = null
    var categoryComponent: CategoryComponent? = null
        private set
    var currencyComponent: CurrencyComponent? = null
        private set
    var userComponent: UserComponent? = null
        private set

    private val logTag = this::class.java.simpleName

    /**
     * Both getters return the same object, so expense and report code share one
     * ExpenseReportComponent, which is null while logged out.
     */
    val expensesComponent: ExpenseReportComponent?
        get() = expenseReportComponent
    val reportsComponent: ExpenseReportComponent?
        get() = expenseReportComponent

    /**
     * The auth calls return the repository's nullable Flowable unchanged and leave the login state
     * alone; components are built only through loginUser.
     */
    fun getAuthToken(loginUiModel: LoginUiModel): Flowable<TokenResult>? {
        return authRepository.getAuthTokenForUser(loginUiModel)
    }

    fun resetPassword(resetPasswordUiModel: ResetPasswordUiModel): Flowable<ResetPasswordResult>? {
        return authRepository.resetPassword(resetPasswordUiModel)
    }

    fun resendConfirmationCode(resendCodeUiModel: ResendCodeUiModel): Flowable<ResendCodeResult>? {
        return authRepository.resendCode(resendCodeUiModel)
    }

    fun confirmAccount(confirmAccountUiModel: ConfirmAccountUiModel): Flowable<ConfirmAccountResult>? {
        return authRepository.confirmAccount(confirmAccountUiModel)
    }

    fun registerUser(signUpUiModel: SignUpUiModel): Flowable<RegisterUserResult>? {
        return authRepository.registerUser(signUpUiModel)
    }

    /**
     * The token is saved before the components are built; a second call replaces every component
     * with new ones made from the new token.
     */
    fun loginUser(authToken: String) {
        authRepository.saveAuthToken(authToken)
        userJustLoggedIn(authToken)
    }

    /**
     * The stored token is erased first, then the components are dropped and the repository cleanup
     * runs.
     */
    fun logoutUser() {
        authRepository.eraseLastAuthToken()
        userJustLoggedOut()
    }

    /**
     * Has a side effect: when a stored token exists, it logs the user in again, which saves that
     * token again and rebuilds every component. When no token is found, it returns false and
     * leaves any current components as they are.
     */
    fun isUserLoggedIn(): Boolean {
        var isLoggedIn = false
        val authToken: String? = authRepository.checkForLastAuthToken()

        if (authToken != null) {
            // user auth token found, login user
            loginUser(authToken)
            isLoggedIn = true
        }

        return isLoggedIn
    }

    fun isFirstAuthorization(): Boolean {
        return authRepository.isFirstAuthorization()
    }

    /**
     * All four factories receive the same token, so every component belongs to the one login.
     */
    private fun userJustLoggedIn(authToken: String) {
        expenseReportComponent = expenseReportComponentFactory.create(authToken)
        categoryComponent = categoryComponentFactory.create(authToken)
        currencyComponent = currencyComponentFactory.create(authToken)
        userComponent = userComponentFactory.create(authToken)
    }

    private fun userJustLoggedOut() {
        expenseReportComponent = null
        categoryComponent = null
        currencyComponent = null
        userComponent = null

        // Runs after the fields are nulled, so the old components can no longer be reached through
        // this manager.
        authRepository.cleanup()
    }
}
