/*
 * Drives the authentication screens end to end: sign-up with client and server errors, code
 * confirmation and resend, log-in, password reset, start-up with a saved token, log-out and the
 * drawer. Each test launches the app and acts through AppTestSupport's helpers. It then checks the
 * screen together with the stub server's codes and devices, the saved preferences, the Room
 * database and the state of the support and analytics SDKs.
 */
package com.velvetro.metaexpensify

import android.view.View
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.smartlook.sdk.smartlook.Smartlook
import com.velvetro.metaexpensify.data.source.AppDatabase
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import com.velvetro.metaexpensify.viewmodel.AuthorizationVM
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.IntercomPushes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AuthTest : AppTestSupport() {
    private fun signUpAndConfirm() {
        launch()
        signUp()
        confirm()
    }

    private fun logOut() {
        // Waiting for the device to register first means log-out happens after registration, so
        // the later removal check sees a real change.
        waitUntil("the device registration") { server.devices("jane@example.com").isNotEmpty() }
        // The drawer's authorization item is what logs the user out.
        drawer(R.id.authorizationFragment)
        waitUntil("the log-in screen") { activity.findViewById<View>(R.id.log_in_log_in_b) != null }
    }

    @Test
    fun signUpShowsFieldErrorsThenWelcome() {
        launch()
        // Tapping register on an empty form shows field errors without sending any request.
        click(R.id.sign_up_register_b)
        assertEquals("First name is required", errorOf(R.id.sign_up_first_name_et))
        type(R.id.sign_up_password_et, "secret123")
        type(R.id.sign_up_password_confirmation_et, "secret124")
        click(R.id.sign_up_register_b)
        assertEquals("Passwords don't match", errorOf(R.id.sign_up_password_confirmation_et))
        // No code exists yet, because client-side validation stopped the request.
        assertEquals(null, server.confirmationCode("jane@example.com"))
        signUp()
        assertEquals(
            "We sent a confirmation code to jane@example.com. Please check your mailbox.",
            view<TextView>(R.id.welcome_mailbox_tv).text.toString()
        )
    }

    @Test
    fun signUpWithTakenEmailShowsServerError() {
        launch()
        signUp()
        // Logging out from the welcome screen leads to log-in, where the sign-up screen can be
        // opened again.
        click(R.id.welcome_log_out_b)
        click(R.id.log_in_sign_up_b)
        type(R.id.sign_up_first_name_et, "Jim")
        type(R.id.sign_up_last_name_et, "Doe")
        type(R.id.sign_up_email_et, "jane@example.com")
        type(R.id.sign_up_password_et, "secret123")
        type(R.id.sign_up_password_confirmation_et, "secret123")
        click(R.id.sign_up_register_b)
        waitForText("The email has already been taken.")
        // The loading card must be hidden again after the server error.
        assertEquals(View.GONE, view<View>(R.id.sign_up_loading_cv).visibility)
    }

    @Test
    fun confirmWithEmailedCodeLogsIn() {
        launch()
        signUp()
        click(R.id.welcome_confirm_b)
        assertEquals("Enter the confirmation code", errorOf(R.id.welcome_code_et))
        // Picks a code that differs from the real one: if the server issued 000000, then 111111 is
        // typed instead.
        type(R.id.welcome_code_et, "000000".takeIf { it != server.confirmationCode("jane@example.com") } ?: "111111")
        click(R.id.welcome_confirm_b)
        waitForText("The confirmation code is invalid.")
        confirm()
    }

    @Test
    fun resendCodeSendsANewOne() {
        launch()
        signUp()
        val first = server.confirmationCode("jane@example.com")
        click(R.id.welcome_resend_b)
        waitForText("A new confirmation code has been sent.")
        // The resent code must differ from the first one.
        assertNotEquals(first, server.confirmationCode("jane@example.com"))
        confirm()
    }

    @Test
    fun logInShowsServerErrorThenLogsIn() {
        signUpAndConfirm()
        logOut()
        click(R.id.log_in_log_in_b)
        // Both email messages are joined by a newline into a single error.
        assertEquals("Email is required\nEnter a valid email", errorOf(R.id.log_in_email_et))
        type(R.id.log_in_email_et, "jane@example.com")
        type(R.id.log_in_password_et, "wrong-password")
        click(R.id.log_in_log_in_b)
        waitForText("These credentials do not match our records.")
        assertEquals(View.GONE, view<View>(R.id.log_in_loading_cv).visibility)
        type(R.id.log_in_password_et, "secret123")
        click(R.id.log_in_log_in_b)
        waitUntil("my expenses") { destination() == R.id.expenseListFragment }
    }

    @Test
    fun forgotPasswordSendsResetThenBackToLogIn() {
        launch()
        signUp()
        click(R.id.welcome_log_out_b)
        click(R.id.log_in_forgot_tv)
        type(R.id.pass_recovery_email_et, "nobody@example.com")
        click(R.id.pass_recovery_reset_b)
        waitForText("We can't find a user with that email address.")
        type(R.id.pass_recovery_email_et, "jane@example.com")
        click(R.id.pass_recovery_reset_b)
        waitForText("We have emailed your password reset link!")
        click(R.id.pass_recovery_log_in_b)
        assertNotNull(activity.findViewById(R.id.log_in_log_in_b))
    }

    @Test
    fun tapsBeforeInjectionAskForReinjection() {
        launch()
        // The VM is fetched with the activity as its owner.
        val vm = ViewModelProvider(activity)[AuthorizationVM::class.java]
        // Clearing the private userManager by reflection leaves the VM as if injection had not
        // happened.
        AuthorizationVM::class.java.getDeclaredField("userManager").apply { isAccessible = true }.set(vm, null)
        // True when the reinjection event holds content. Each tap on register, log in and reset
        // must raise it.
        fun asked() = vm.reinjectionNeeded.value?.contentIfNotHandled != null
        fillSignUp()
        click(R.id.sign_up_register_b)
        assertTrue(asked())
        click(R.id.sign_up_log_in_b)
        type(R.id.log_in_email_et, "jane@example.com")
        type(R.id.log_in_password_et, "secret123")
        click(R.id.log_in_log_in_b)
        assertTrue(asked())
        click(R.id.log_in_forgot_tv)
        type(R.id.pass_recovery_email_et, "jane@example.com")
        click(R.id.pass_recovery_reset_b)
        assertTrue(asked())
    }

    @Test
    fun savedTokenLogsInAtStart() {
        signUpAndConfirm()
        // Ends the first activity. The saved preferences persist within the test, so the new
        // launch starts with the saved token.
        controller.pause().stop().destroy()
        launch()
        waitUntil("my expenses") { destination() == R.id.expenseListFragment }
        // The log-in screen never appears.
        assertEquals(null, activity.findViewById(R.id.log_in_log_in_b))
    }

    @Test
    fun userIsLoadedStoredAndIdentified() {
        signUpAndConfirm()
        // Waits for the support SDK to identify the user with id 1, then checks the email in both
        // SDKs.
        waitUntil("the identified user") { Intercom.client().userId == "1" }
        assertEquals("jane@example.com", Intercom.client().userAttributes.email)
        assertEquals("jane@example.com", Smartlook.getUserProperties().properties["email"])
        val token = activity.getSharedPreferences("user_prefs", 0).getString("saved_token", null)!!
        // Opens a second Room handle on the app's database file. Main-thread queries are allowed
        // because the test thread queries it directly.
        val db = Room.databaseBuilder(activity, AppDatabase::class.java, "app_database").allowMainThreadQueries().build()
        // The user row is written after the screen gets the user, so the test waits for it.
        waitUntil("the stored user") { db.userDao().getUserForToken(token).blockingGet() != null }
        val stored = db.userDao().getUserForToken(token).blockingGet()
        assertEquals("Jane", stored.name)
        assertEquals("USD", stored.baseCurrency)
    }

    @Test
    fun logOutUnregistersDeviceAndReturnsToAuth() {
        signUpAndConfirm()
        waitUntil("the identified user") { Intercom.client().userId == "1" }
        logOut()
        waitUntil("the device removal") { server.devices("jane@example.com").isEmpty() }
        assertEquals(R.id.authorizationFragment, destination())
        // Log-out also clears the support SDK's user.
        assertEquals(null, Intercom.client().userId)
    }

    @Test
    fun drawerSwitchesListsAndOpensSupportWithBadge() {
        signUpAndConfirm()
        drawer(R.id.reportListFragment)
        assertEquals(R.id.reportListFragment, destination())
        drawer(R.id.expenseListFragment)
        assertEquals(R.id.expenseListFragment, destination())

        waitUntil("the identified user") { Intercom.client().userId == "1" }
        // One incoming conversation sets the drawer badge to 1. Opening the support item shows the
        // messenger, empties the badge and leaves the navigation destination unchanged.
        IntercomPushes.conversationReceived()
        val badge = view<NavigationView>(R.id.activity_main_nav_view).menu.findItem(R.id.intercom).actionView as TextView
        assertEquals("1", badge.text.toString())
        drawer(R.id.intercom)
        assertTrue(Intercom.client().isMessengerVisible)
        assertEquals("", badge.text.toString())
        assertFalse(destination() == R.id.intercom)
    }
}
