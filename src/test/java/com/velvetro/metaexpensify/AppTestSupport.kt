/*
 * Base class for Robolectric UI tests. Before each test it clears FileProvider's cache, starts a
 * stub server and points the metaexpensify.api.url property at it; after each test it stops that
 * server. Subclasses call launch, or loggedIn, which chains launch, signUp and confirm. They then
 * drive the screen with type, click, select and the menu and drawer helpers, which idle the main
 * looper so posted work runs. waitUntil is the only loop that also gives background threads real
 * time, and it reports the visible texts when it times out. seedExpense and token talk to the
 * server directly with the saved token, so they work only after a login.
 */
package com.velvetro.metaexpensify

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.navigation.Navigation
import com.velvetro.metaexpensify.view.MainActivity
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import stubserver.StubServer

/** Runs the app under Robolectric against the stub server, started in-process for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestSupport {
    lateinit var server: StubServer
    /**
     * Only launch sets this, so reading activity before launch throws because the lateinit is
     * still unset.
     */
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    @Before
    fun startServer() {
        // FileProvider keeps each authority's roots in a static cache, while every Robolectric
        // test gets new app folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        server = StubServer.start(0)
        // The property is set before any test launches the activity, so code that reads
        // metaexpensify.api.url during launch gets this test's server.
        System.setProperty("metaexpensify.api.url", server.baseUrl())
    }

    @After
    fun stopServer() {
        server.stop()
    }

    fun launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Runs the work that creation and resume posted to the main looper, before the test looks
        // at the screen.
        idle()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the io threads and the main looper work until the condition holds. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        // Up to 400 rounds. Each round advances the main looper's clock by 20 ms and runs the
        // tasks that are due, checks the condition, then sleeps 25 ms of real time so io threads
        // can progress. The limit comes to about 8 s of looper time and at least 10 s of sleep.
        repeat(400) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            if (condition()) return
            Thread.sleep(25)
        }
        fail("Timed out waiting for $what; screen shows ${texts()}")
    }

    /**
     * Fails with the visible texts instead of returning null, so a missing view shows what the
     * screen held.
     */
    fun <T : View> view(id: Int): T = activity.findViewById<T>(id) ?: throw AssertionError("No view $id on screen: ${texts()}")

    /**
     * Sets the text directly without idling, so any posted effect waits for the next click or
     * idle.
     */
    fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /**
     * Null when the nav controller has no current destination.
     */
    fun destination(): Int? = Navigation.findNavController(activity, R.id.activity_main_nav_host).currentDestination?.id

    fun errorOf(id: Int): String? = view<EditText>(id).error?.toString()

    /** Every text shown on the screen, snackbars included. */
    fun texts(): List<String> {
        val result = mutableListOf<String>()
        // Skips a view that is not shown, which covers hidden ancestors too. EditText content is
        // left out, so typed input never appears among the texts.
        fun collect(v: View) {
            if (!v.isShown) return
            if (v is TextView && v !is EditText && v.text.isNotBlank()) result.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(activity.window.decorView)
        return result
    }

    /**
     * Matches a substring of any shown text, not the whole text.
     */
    fun waitForText(text: String) = waitUntil("\"$text\"") { texts().any { it.contains(text) } }

    /**
     * Fills every sign-up field without pressing register.
     */
    fun fillSignUp(email: String = "jane@example.com", password: String = "secret123") {
        type(R.id.sign_up_first_name_et, "Jane")
        type(R.id.sign_up_last_name_et, "Doe")
        type(R.id.sign_up_email_et, email)
        type(R.id.sign_up_password_et, password)
        type(R.id.sign_up_password_confirmation_et, password)
    }

    fun signUp(email: String = "jane@example.com", password: String = "secret123") {
        fillSignUp(email, password)
        click(R.id.sign_up_register_b)
        // The welcome screen counts as reached once its confirm button exists.
        waitUntil("the welcome screen") { activity.findViewById<View>(R.id.welcome_confirm_b) != null }
    }

    fun clickMenu(id: Int) {
        shadowOf(activity).clickMenuItem(id)
        idle()
    }

    fun select(id: Int, text: String) {
        val spinner = view<android.widget.Spinner>(id)
        // Throws NoSuchElementException when no item's toString equals text.
        val position = (0 until spinner.adapter.count).first { spinner.adapter.getItem(it).toString() == text }
        spinner.setSelection(position)
        idle()
    }

    /** Signs up and confirms; the app then shows My expenses. */
    fun loggedIn() {
        launch()
        signUp()
        confirm()
    }

    /** The texts of one column of a list's laid-out rows. */
    fun rowTexts(listId: Int, textId: Int): List<String> {
        val list = view<androidx.recyclerview.widget.RecyclerView>(listId)
        // Only laid-out children are read, so rows the RecyclerView has not bound are missing.
        // Children without a view of textId are dropped by mapNotNull.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(textId)?.text?.toString() }
    }

    fun clickRow(listId: Int, textId: Int, text: String) {
        // Waits first so that the row is bound before it is searched for.
        waitUntil("the row $text") { rowTexts(listId, textId).contains(text) }
        val list = view<androidx.recyclerview.widget.RecyclerView>(listId)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(textId)?.text == text }.performClick()
        idle()
    }

    fun drawer(itemId: Int) {
        // Runs the menu item's action as if it were chosen, without opening the drawer.
        view<com.google.android.material.navigation.NavigationView>(R.id.activity_main_nav_view).menu.performIdentifierAction(itemId, 0)
        idle()
    }

    /** Collapses a list's app bar, then expands it again: the list's pull-to-refresh. */
    fun refreshByAppBar(barId: Int) {
        // The lists take no refresh within a second of the last one.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        val bar = view<com.google.android.material.appbar.AppBarLayout>(barId)
        // Passing false turns off animation, so each change happens at once; the 300 ms idles let
        // the callbacks for the collapsed state run before the bar expands again.
        bar.setExpanded(false, false)
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        bar.setExpanded(true, false)
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
    }

    /** Scrolls a list's scroll view to its end until the condition holds. */
    fun scrollToEndUntil(scrollId: Int, what: String, condition: () -> Boolean) {
        val scroll = view<androidx.core.widget.NestedScrollView>(scrollId)
        waitUntil(what) {
            // Jumping to the top first makes every round a real scroll change, even when the list
            // is already at its end, since scrolling to the current position changes nothing. The
            // target is the child's full height, which NestedScrollView clamps to its maximum.
            scroll.scrollTo(0, 0)
            scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight)
            condition()
        }
    }

    /** How many observers a LiveData holds. */
    fun observerCount(data: androidx.lifecycle.LiveData<*>): Int =
        (androidx.lifecycle.LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(data) as androidx.arch.core.internal.SafeIterableMap<*, *>).size()

    /**
     * Mode 0 is Context.MODE_PRIVATE. The !! throws when no token has been saved, so call this
     * only after a login.
     */
    fun token(): String = activity.getSharedPreferences("user_prefs", 0).getString("saved_token", null)!!

    /** Stores an expense on the server as another client of the same user would. */
    fun seedExpense(name: String, amount: String, date: String, reportId: String = "-2", reportName: String = "") {
        // Every seeded expense uses currency USD and category_id 1; reportId and reportName are
        // sent as given.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("name", name).addFormDataPart("amount", amount).addFormDataPart("currency", "USD")
            .addFormDataPart("expense_date", date).addFormDataPart("category_id", "1")
            .addFormDataPart("report_id", reportId).addFormDataPart("report_name", reportName).build()
        // The bearer token makes the request act for the logged-in user.
        val request = Request.Builder().url(server.baseUrl() + "expenses/").header("Authorization", "Bearer ${token()}").post(body).build()
        // Runs synchronously on the test thread. check throws IllegalStateException with the
        // response body when the status is not 2xx, and use closes the response.
        OkHttpClient().newCall(request).execute().use { check(it.isSuccessful) { it.body?.string() ?: "" } }
    }

    fun confirm(email: String = "jane@example.com") {
        // The code is read from the stub server for that email, so the test needs no mailbox.
        type(R.id.welcome_code_et, server.confirmationCode(email))
        click(R.id.welcome_confirm_b)
        waitUntil("my expenses") { destination() == R.id.expenseListFragment }
    }
}
