/*
 * Checks the Validator's error-code lists for the sign-up, log-in, reset and welcome models. It
 * also checks that AuthRemoteSourceImpl turns the server's error bodies into NetworkResult.Failure
 * values and a lost connection into an error. The rule tests need no server; the last test starts
 * and stops its own.
 */
package com.velvetro.metaexpensify

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.other.UserAgent
import com.velvetro.metaexpensify.data.model.retrofit.BodyRegisterUser
import com.velvetro.metaexpensify.data.model.retrofit.BodyToken
import com.velvetro.metaexpensify.data.model.retrofit.ResponseRegisterUserFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseTokenFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseTokenSuccess
import com.velvetro.metaexpensify.data.model.ui.LoginUiModel
import com.velvetro.metaexpensify.data.model.ui.ResetPasswordUiModel
import com.velvetro.metaexpensify.data.model.ui.SignUpUiModel
import com.velvetro.metaexpensify.data.model.ui.WelcomeUiModel
import com.velvetro.metaexpensify.data.source.AuthRemoteSourceImpl
import com.velvetro.metaexpensify.data.source.interceptor.UserAgentInterceptor
import com.velvetro.metaexpensify.di.module.ApiModule
import com.velvetro.metaexpensify.util.Validator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AuthRulesTest {
    /**
     * The defaults make a valid model and confirmation follows password, so each call changes only
     * the fields it names.
     */
    private fun signUp(first: String = "Jane", last: String = "Doe", email: String = "jane@example.com",
                       password: String = "secret123", confirmation: String = password) =
        Validator.validateSignUpUiModel(SignUpUiModel(first, last, email, password, confirmation))

    @Test
    fun signUpRules() {
        assertEquals(emptyList<Int>(), signUp())
        // assertEquals on lists also checks order, so the order of the validator's checks is part
        // of what is tested. An all-empty form yields seven codes.
        assertEquals(listOf(800, 801, 802, 814, 803, 810, 804), signUp("", "", "", "", ""))
        assertEquals(listOf(806, 807), signUp(first = "Ja_ne", last = "D-oe"))
        assertEquals(listOf(808, 809), signUp(first = "J".repeat(51), last = "D".repeat(51)))
        assertEquals(listOf(814), signUp(email = "jane.example.com"))
        // The same address passes log-in validation below, so only sign-up rejects it.
        assertEquals(listOf(813), signUp(email = "ja_ne@example.com"))
        assertEquals(listOf(810, 805), signUp(password = "short", confirmation = "shorter"))
        assertEquals(listOf(812), signUp(password = "secret 123"))
        assertEquals(listOf(811), signUp(password = "s".repeat(51)))
        // An empty confirmation on its own yields two codes.
        assertEquals(listOf(804, 805), signUp(confirmation = ""))
    }

    @Test
    fun logInResetAndWelcomeRules() {
        assertEquals(listOf(815, 816, 817), Validator.validateLoginUiModel(LoginUiModel("", "")))
        assertEquals(listOf(816), Validator.validateLoginUiModel(LoginUiModel("jane", "x")))
        assertEquals(emptyList<Int>(), Validator.validateLoginUiModel(LoginUiModel("ja_ne@example.com", "x")))
        assertEquals(listOf(815, 816), Validator.validateResetPasswordUiModel(ResetPasswordUiModel("")))
        // A blank code is rejected, while six digits pass.
        assertEquals(listOf(818), Validator.validateWelcomeUiModel(WelcomeUiModel(" ")))
        assertEquals(emptyList<Int>(), Validator.validateWelcomeUiModel(WelcomeUiModel("123456")))
    }

    @Test
    fun errorBodiesBecomeFailures() {
        val server = StubServer.start(0)
        // Set before the API is built on the next line, so a base URL read from this property
        // points at this server.
        System.setProperty("metaexpensify.api.url", server.baseUrl())
        val source = AuthRemoteSourceImpl(ApiModule.provideApi(UserAgentInterceptor(UserAgent("test"))))

        val register = source.registerUser(BodyRegisterUser("jane", "", "Doe", "secret", "secret", true)).blockingGet()
        // The cast throws ClassCastException if a Success comes back, which fails the test.
        val registerError = (register as NetworkResult.Failure<ResponseRegisterUserFailure>).error
        assertEquals("The given data was invalid.", registerError.message)
        // Field messages keep their surrounding quote characters.
        assertEquals("\"The email must be a valid email address.\"", registerError.errors?.email)
        assertEquals("\"The password must be at least 8 characters.\"", registerError.errors?.password)
        assertEquals("\"The name field is required.\"", registerError.errors?.name)
        assertNull(registerError.errors?.terms)

        // Registration has just failed, so no account exists and the server rejects these
        // credentials.
        val token = source.getAuthTokenForUser(BodyToken("jane@example.com", "secret123")).blockingGet()
        val tokenError = (token as NetworkResult.Failure<ResponseTokenFailure>).error
        assertEquals("These credentials do not match our records.", tokenError.message)
        assertNull(tokenError.errors?.email)

        server.stop()
        // With the server stopped, a success would pass through map unchanged, while an error
        // becomes its message. The string result therefore shows that the Single itself errored
        // with that message rather than returning a Failure.
        val offline = source.getAuthTokenForUser(BodyToken("jane@example.com", "secret123"))
            .map<Any> { it }.onErrorReturn { it.message }.blockingGet()
        assertEquals("Networking error.", offline)
    }
}
