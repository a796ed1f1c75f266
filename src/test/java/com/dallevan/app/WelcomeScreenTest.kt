package com.dallevan.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.dallevan.app.TestSupport.waitForText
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
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun startsOnTheWelcomeScreenAndBrowsesAsAGuest() {
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Log In").assertIsDisplayed()
        rule.onNodeWithText("Sign Up").assertIsDisplayed()
        assertFalse(runBlocking { TestSupport.container.guestGate.isGuest.first() })

        rule.onNodeWithText("Browse without an account").performClick()

        rule.waitForText("Your home is empty")
        assertTrue(runBlocking { TestSupport.container.guestGate.isGuest.first() })
    }
}
