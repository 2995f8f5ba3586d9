/*
 * Checks which authorization screen a start opens. With no saved state it is sign-up, and once
 * first_auth is false in user_prefs it is log-in. Each test asserts that the other screen's button
 * is absent, so only one of the two screens is inflated.
 */
package com.velvetro.metaexpensify

import android.content.Context
import android.os.Looper
import android.view.View
import com.velvetro.metaexpensify.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun firstStartShowsSignUp() {
        val activity = start()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sign_up_register_b).visibility)
        assertNull(activity.findViewById<View>(R.id.log_in_log_in_b))
    }

    @Test
    fun laterStartShowsLogIn() {
        RuntimeEnvironment.getApplication()
            .getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putBoolean("first_auth", false).commit()
        val activity = start()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.log_in_log_in_b).visibility)
        assertNull(activity.findViewById<View>(R.id.sign_up_register_b))
    }
}
