package com.dallevan.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WelcomeScreenTest {
    @get:Rule val app = AppRule()

    @Test fun startsOnTheWelcomeScreenAndBrowsesAsAGuest() {
        app.launch()
        app.compose.onNodeWithText("Log In").assertIsDisplayed()
        app.compose.onNodeWithText("Sign Up").assertIsDisplayed()
        assertFalse(runBlocking { app.container.guestGate.isGuest.first() })

        app.compose.onNodeWithText("Browse without an account").performClick()

        app.waitForText("Your home is empty")
        assertTrue(runBlocking { app.container.guestGate.isGuest.first() })
    }
}
