package com.velvetro.metaexpensify

import org.junit.Assert.assertEquals
import org.junit.Test

class AuthTest : AppTestSupport() {
    @Test
    fun signUpThenConfirmWithEmailedCode() {
        launch()
        signUp()
        assertEquals(
            "We sent a confirmation code to jane@example.com. Please check your mailbox.",
            view<android.widget.TextView>(R.id.welcome_mailbox_tv).text.toString()
        )
        confirm()
    }
}
