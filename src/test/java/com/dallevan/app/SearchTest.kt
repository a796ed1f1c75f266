/*
 * Robolectric UI tests for search, run through AppRule. openSearch installs an addon, launches as
 * a guest and opens the Search tab. type clears the field, enters new text and idles the main
 * looper past the typing pause, so each query is actually sent. The tests cover results grouped by
 * type and the no-result message, recent searches with their Clear action, and the error shown
 * when the addon server has closed.
 */
package com.dallevan.app

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule val app = AppRule()
    private val rule get() = app.compose

    private fun openSearch() {
        app.installAddon()
        app.launchAsGuest()
        app.waitForText("Popular Movies")
        rule.onNodeWithText("Search").performClick()
        app.waitForText("Search movies and TV shows")
    }

    /** Types [text] into the field and lets the pause after typing pass. */
    private fun type(text: String) {
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput(text)
        // The main looper is idled 500 ms so the delayed search runs before the test waits for
        // results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test fun typingListsMatchesUnderTheirTypeAndANonMatchSaysSo() {
        openSearch()
        type("orbit")
        app.waitForText("Static Orbit")
        // The group header is the non-clickable "Movies" node, which tells it apart from any
        // clickable element with the same text.
        rule.onNode(hasText("Movies") and !hasClickAction()).assertExists()
        rule.onNodeWithText("1 result").assertExists()

        type("signal")
        app.waitForText("Northern Signal")
        rule.onNode(hasText("TV Shows") and !hasClickAction()).assertExists()

        type("zzz")
        // The IME action submits the query at once, so the no-result message is expected without a
        // further wait.
        rule.onNode(hasSetTextAction()).performImeAction()
        app.waitForText("No results for ‘zzz’.")
    }

    @Test fun recentSearchesShowWhileIdleAndClearEmptiesThem() {
        runBlocking {
            app.container.searchHistoryRepository.remember("orbit")
            app.container.searchHistoryRepository.remember("signal")
            // "Orbit" replaces the earlier "orbit" regardless of case and moves to the top, so the
            // list becomes Orbit, then signal.
            app.container.searchHistoryRepository.remember("Orbit")
        }
        assertEquals(listOf("Orbit", "signal"), runBlocking { app.container.searchHistoryRepository.recents.first() })
        openSearch()
        app.waitForText("Recent searches")
        rule.onNodeWithText("signal").performClick()
        app.waitForText("Northern Signal")

        // An empty field brings the recent searches back.
        type("")
        app.waitForText("Recent searches")
        rule.onNodeWithText("Clear").performClick()
        app.waitForText("Results appear as you type")
        assertEquals(emptyList<String>(), runBlocking { app.container.searchHistoryRepository.recents.first() })
    }

    @Test fun anUnreachableAddonShowsTheError() {
        openSearch()
        // The server closes after the search screen opens, so only the query request fails.
        app.server.close()
        type("orbit")
        app.waitForText("Connection refused")
    }
}
