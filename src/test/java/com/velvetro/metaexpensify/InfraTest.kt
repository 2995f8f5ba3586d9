/*
 * Exercises app-wide plumbing against the stub server and the real SDK singletons. It covers
 * device registration for pushes, routing of incoming messages to Intercom, analytics events,
 * re-injection of a view model, and the Room upgrade from schema version 1 to 6. Analytics tests
 * first call recordAmplitude, which adds a middleware to Amplitude's shared instance; it copies
 * each event payload into events and then passes the payload on. eventTypes and every other reader
 * take the list's lock while they iterate. UI steps and the polling waitUntil come from
 * AppTestSupport.
 */
package com.velvetro.metaexpensify

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.amplitude.api.Amplitude
import com.amplitude.api.Middleware
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.velvetro.metaexpensify.di.module.AppDatabaseModule
import com.velvetro.metaexpensify.service.MessagingService
import com.velvetro.metaexpensify.view.MainActivity
import com.velvetro.metaexpensify.viewmodel.MainActivityVM
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.IntercomPushes
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.util.Collections

class InfraTest : AppTestSupport() {
    /**
     * Synchronized so the middleware can add payloads while a test polls. Iteration still needs
     * the list's own lock, which is why each read is wrapped in synchronized(events).
     */
    private val events: MutableList<JSONObject> = Collections.synchronizedList(mutableListOf())

    /**
     * Must be called before the action whose events are checked, since only later events pass
     * through the middleware. Calling next hands the payload on down the chain; without that call
     * the event would stop here.
     */
    private fun recordAmplitude() = Amplitude.getInstance().addEventMiddleware(Middleware { payload, next ->
        events.add(payload.event)
        next.run(payload)
    })

    private fun eventTypes() = synchronized(events) { events.map { it.getString("event_type") } }

    @Test
    fun deviceIsRegisteredAfterLoginsAndRemovedAtLogOut() {
        loggedIn()
        // Registration happens asynchronously after login, so the test polls the stub server's
        // device list for the signed-in email instead of reading it once.
        waitUntil("the registration") { server.devices("jane@example.com").isNotEmpty() }
        // single() also fails if login registered more than one device.
        val device = server.devices("jane@example.com").single()
        assertEquals("android", device.get("device_type").asString)
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener {
            assertEquals(it.token, device.get("registration_token").asString)
        }
        // The activity is torn down and the device is deleted straight through the API. The list
        // is therefore empty before relaunch, and size == 1 afterwards shows that auto-login
        // registered exactly one device again.
        controller.pause().stop().destroy()
        val removal = Request.Builder().url(server.baseUrl() + "devices/" + device.get("device_id").asString)
            .header("Authorization", "Bearer ${token()}").delete().build()
        OkHttpClient().newCall(removal).execute().use { assertTrue(it.isSuccessful) }
        assertTrue(server.devices("jane@example.com").isEmpty())
        launch()
        waitUntil("the registration at auto-login") { server.devices("jane@example.com").size == 1 }
        // Navigating to the authorization screen logs out, and the device must then disappear from
        // the server.
        drawer(R.id.authorizationFragment)
        waitUntil("the removal") { server.devices("jane@example.com").isEmpty() }
    }

    @Test
    fun messagingServiceHandsTokensAndIntercomPushesToIntercom() {
        launch()
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        service.onNewToken("token-1")
        assertEquals("token-1", IntercomPushes.getPushToken())
        // A message without receiver=intercom leaves Intercom's unread count at 0. Only the second
        // message, tagged for Intercom, raises it to 1.
        service.onMessageReceived(RemoteMessage.Builder("app").addData("title", "Hello").build())
        assertEquals(0, Intercom.client().unreadConversationCount)
        service.onMessageReceived(RemoteMessage.Builder("app").addData("receiver", "intercom").build())
        assertEquals(1, Intercom.client().unreadConversationCount)
    }

    @Test
    fun openingFromAPushNotificationIsTracked() {
        recordAmplitude()
        // The push_notification extra marks the launch as coming from a notification. The activity
        // is built with this intent, not with launch(), so the extra is present at creation.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("push_notification", true)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        waitUntil("the tracked opening") { eventTypes().contains("openAppFromNotification") }
    }

    @Test
    fun trackedEventsReachAmplitudeWithTheirProperties() {
        recordAmplitude()
        loggedIn()
        drawer(R.id.reportListFragment)
        // The first three events come from logging in, and the last from opening the report list.
        waitUntil("the events") { eventTypes().containsAll(listOf("signupScreenOpened", "signupSuccess", "registrationCodeEnteredSuccess", "myReportsOpened")) }
        val signUp = synchronized(events) { events.first { it.getString("event_type") == "signupSuccess" } }
        // The domain property is the part of the signed-up email after the @.
        assertEquals("example.com", signUp.getJSONObject("event_properties").getString("domain"))

        drawer(R.id.expenseListFragment)
        seedExpense("Hotel", "80", "03/05/2024")
        refreshByAppBar(R.id.expense_list_abl)
        clickRow(R.id.expense_list_rv, R.id.item_expense_title_tv, "Hotel")
        // The ?. chain yields null instead of throwing while the edit screen is not yet inflated.
        waitUntil("the loaded expense") { activity.findViewById<EditText>(R.id.expense_add_edit_title_et)?.text?.toString() == "Hotel" }
        type(R.id.expense_add_edit_title_et, "Hotel stay")
        clickMenu(R.id.action_edit_done)
        waitUntil("the tracked edit") { eventTypes().contains("expenseUpdated") }
        // Saving an opened expense is tracked as an update and never as a creation.
        assertFalse(eventTypes().contains("expenseCreated"))
    }

    @Test
    fun viewModelThatLostItsInjectionIsReinjectedByItsScreen() {
        recordAmplitude()
        launch()
        val vm = ViewModelProvider(activity)[MainActivityVM::class.java]
        // Reflection clears the injected client to mimic a view model that lost its injection.
        MainActivityVM::class.java.getDeclaredField("amplitudeClient").apply { isAccessible = true }.set(vm, null)
        vm.supportUiOpened()
        idle()
        assertTrue(vm.amplitudeClient === Amplitude.getInstance())
        vm.supportUiOpened()
        // Exactly one SupportUIOpened event is expected, so the first call, made while the client
        // was null, reinjects it without tracking. signupScreenOpened comes from the first start.
        waitUntil("the tracked event") { eventTypes() == listOf("signupScreenOpened", "SupportUIOpened") }
    }

    @Test
    fun databaseOfVersionOneMigratesToSix() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val file = context.getDatabasePath("app_database").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `user` (`id` INTEGER NOT NULL, `token` TEXT NOT NULL, `email` TEXT, `name` TEXT, `last_name` TEXT, `is_staff` INTEGER, `profile_photo_url` TEXT, `organization_id` INTEGER, `organization_name` TEXT, `organization_logo_url` TEXT, `role_id` INTEGER, `role_slug` TEXT, `role_name` TEXT, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE `report` (`id` INTEGER NOT NULL, `token` TEXT NOT NULL, `name` TEXT, `report_date` TEXT, `status` TEXT, `total_to_reimburse` REAL, `total_amount` REAL, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE `expense` (`id` INTEGER NOT NULL, `token` TEXT NOT NULL, `report_id` INTEGER, `user_id` INTEGER, `name` TEXT, `description` TEXT, `expense_date` TEXT, `amount` REAL, `currency` TEXT, `base_amount` REAL, `created_at` TEXT, `updated_at` TEXT, `attachment_url` TEXT, `expense_rate` REAL, `category_id` INTEGER, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE `currencies` (`id` INTEGER NOT NULL, `code` TEXT, `symbol` TEXT, `name` TEXT, `prepend_symbol` INTEGER, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE `categories` (`id` INTEGER NOT NULL, `name` TEXT, `slug` TEXT, `color` TEXT, `icon_class` TEXT, PRIMARY KEY(`id`))")
            db.execSQL("INSERT INTO `expense` (`id`, `token`, `name`, `amount`) VALUES (7, 't', 'Taxi', 12.5)")
            db.execSQL("INSERT INTO `user` (`id`, `token`, `email`) VALUES (1, 't', 'jane@example.com')")
            db.version = 1
        }
        val database = AppDatabaseModule.provideAppDatabase(context)
        // Room rejects main-thread queries unless they are allowed, so reads run on the io
        // scheduler and blockingGet waits for them. Columns added by later migrations come back
        // null for the old rows.
        val expense = database.expenseDao().getExpenseForId("t", 7).subscribeOn(Schedulers.io()).blockingGet()
        assertEquals("Taxi", expense.name)
        assertNull(expense.readOnly)
        assertNull(expense.baseCurrency)
        val user = database.userDao().getUserForToken("t").subscribeOn(Schedulers.io()).blockingGet()
        assertEquals("jane@example.com", user.email)
        assertNull(user.totalExpenses)
        assertEquals(6, database.openHelper.readableDatabase.version)
        database.close()
    }
}
