/*
 * Tests the welcome screen. A fresh launch shows Log In and Sign Up and is not a guest; tapping
 * "Browse without an account" makes it one and leads to the empty home. A D-pad move plays only
 * the navigation sound.
 */
package com.dallevan.app

import android.media.SoundPool
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import com.dallevan.app.data.audio.UiSoundPlayer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeScreenTest {
    @get:Rule val app = AppRule()

    @Test fun startsOnTheWelcomeScreenAndBrowsesAsAGuest() {
        app.launch()
        app.compose.onNodeWithText("Log In").assertIsDisplayed()
        app.compose.onNodeWithText("Sign Up").assertIsDisplayed()
        // first() on the flow gives its current value, and runBlocking waits for that value.
        assertFalse(runBlocking { app.container.guestGate.isGuest.first() })

        app.compose.onNodeWithText("Browse without an account").performClick()

        app.waitForText("Your home is empty")
        assertTrue(runBlocking { app.container.guestGate.isGuest.first() })
    }

    /**
     * performKeyInput and pressKey are experimental Compose test API.
     */
    @OptIn(ExperimentalTestApi::class)
    @Test fun aDpadMoveOnTheWelcomeScreenPlaysTheNavigationSound() {
        app.launch()
        app.waitForText("Log In")
        app.compose.onNodeWithText("Log In").performKeyInput { pressKey(Key.DirectionDown) }
        // Waits until the key event has been handled before the sound pool is checked.
        app.compose.waitForIdle()
        // The pool field is private, so reflection fetches the SoundPool. Robolectric's shadow of
        // that pool records which resources were played.
        val pool = UiSoundPlayer::class.java.getDeclaredField("pool").apply { isAccessible = true }
            .get(app.container.uiSoundPlayer) as SoundPool
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.ui_nav_sound))
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.ui_click_sound))
    }
}
