package com.dallevan.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WelcomeScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startsOnTheWelcomeScreenWithItsThreeButtons() {
        rule.onNodeWithText("Log In").assertIsDisplayed()
        rule.onNodeWithText("Sign Up").assertIsDisplayed()
        rule.onNodeWithText("Browse without an account").assertExists()
    }
}
