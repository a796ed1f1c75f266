/*
 * Robolectric UI tests for the Settings panels, run through AppRule and its account server.
 * openPanel taps the Settings tab, waits for the screen and opens one panel by its clickable
 * label. The tests walk the Plus checkout with payment checks before and after setPaid, record
 * likes and Not for me verdicts from title pages and then remove and reset them, and check the
 * Stats panel for a guest and then for an account whose progress was reported straight to the
 * server.
 */
package com.dallevan.app

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.dallevan.app.data.network.PlaybackProgressApiClient
import com.dallevan.app.data.network.ProgressReport
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val app = AppRule()
    private val rule get() = app.compose

    /**
     * Only clickable nodes are matched, and the first is tapped, because the same text may also
     * appear as a label.
     */
    private fun tap(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()

    private fun back() = app.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    private fun openPanel(panel: String) {
        app.waitForText("Settings")
        // The clickable Settings node is scrolled into view before it is clicked.
        rule.onNode(hasText("Settings") and hasClickAction()).performScrollTo().performClick()
        app.waitForText("Stremio-compatible addons")
        tap(panel)
    }

    @Test fun thePlusPanelShowsUnpaidAndACheckoutLeavesItUnpaid() {
        runBlocking { app.container.authRepository.register("ka@example.com", "secret-1") }
        app.launch()
        openPanel("Plus")
        app.waitForText("Your account is not on Plus.")
        app.waitForText("Yearly free trial")
        tap("Get Plus")
        app.waitForText("Finish the payment on the checkout page")
        // The checkout page opens as a view intent from the application context, so it is read
        // from the application's shadow and not the activity's.
        val opened = shadowOf(ApplicationProvider.getApplicationContext<App>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.startsWith("${app.accounts.baseUrl}/plus/pay/"))

        tap("Check payment")
        app.waitForText("No payment has come through; your account is still unpaid.")
        rule.onNodeWithText("Your account is not on Plus.").assertExists()
        // The repository asks the server directly, and the server still reports the account as
        // unpaid.
        assertFalse(runBlocking { app.container.plusRepository.refresh() }.owned)

        // The account is marked paid on the server, so the next check finds the payment.
        app.accounts.setPaid("ka@example.com", true)
        tap("Check payment")
        app.waitForText("Plus is active · yearly plan")
        rule.onNodeWithText("Check payment").assertDoesNotExist()
    }

    @Test fun aLikeOnATitlesPageShowsUnderLikedAndTappingOrResettingTakesItBack() {
        app.installAddon()
        runBlocking { app.container.authRepository.register("lo@example.com", "secret-1") }
        app.accounts.setPaid("lo@example.com", true)
        app.launch()
        // Two likes and one Not for me are recorded, which gives the counts Liked (2) and Not for
        // me (1) checked below.
        for ((title, verdict) in listOf("Harbour Lights" to "Like", "Static Orbit" to "Like", "The Quiet Fork" to "Not for me")) {
            app.waitForText("Popular Movies")
            tap(title)
            app.waitForText("Not for me")
            rule.onAllNodes(hasText(verdict) and hasClickAction()).onFirst().performClick()
            rule.waitUntil(5_000) {
                // The main looper is idled on each poll so posted work can finish writing the
                // verdict before the repository is read.
                shadowOf(Looper.getMainLooper()).idle()
                runBlocking { app.container.feedbackRepository.entries.first() }.any { it.title == title }
            }
            back()
        }

        openPanel("Recommendations")
        app.waitForText("Liked (2)")
        app.waitForText("Not for me (1)")
        // Tapping a liked title removes it, dropping the count from 2 to 1.
        tap("Harbour Lights")
        app.waitForText("Liked (1)")
        rule.onNodeWithText("Harbour Lights").assertDoesNotExist()
        tap("Not for me (1)")
        app.waitForText("The Quiet Fork")

        tap("Reset preferences")
        tap("Yes, reset")
        app.waitForText("Not for me (0)")
        app.waitForText("Nothing marked Not for me yet.")
        rule.onNodeWithText("Liked (0)").assertExists()
        assertTrue(runBlocking { app.container.feedbackRepository.entries.first() }.isEmpty())
    }

    @Test fun theStatsPanelSaysWhenNoneIsSignedInAndCountsTheHistoryOfASignedInAccount() {
        app.launchAsGuest()
        openPanel("Stats")
        app.waitForText("Couldn't count your stats: Not signed in")
        // The guest session is closed before an account is registered, so the next launch starts
        // signed in.
        app.scenario.close()

        val token = runBlocking { app.container.authRepository.register("mu@example.com", "secret-1") }.accessToken
        val client = PlaybackProgressApiClient(app.accounts.baseUrl)
        runBlocking {
            // The movie's 6,000,000 ms plus the episode's 1,200,000 ms come to 7,200,000 ms, shown
            // as 2 h 0 min across 2 titles: 1 movie and 1 show.
            client.reportProgress(token, ProgressReport("p", "movie-1", "MOVIE", null, null, 6_000_000, 6_000_000, true))
            client.reportProgress(token, ProgressReport("p", "series-1", "TV_SHOW", 1, 2, 1_200_000, 3_000_000, false))
        }
        app.launch()
        openPanel("Stats")
        app.waitForText("2 h 0 min")
        app.waitForText("across 2 titles")
        app.waitForText("Movies 1")
        app.waitForText("Shows 1")
        rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText("Counted from", substring = true))
        app.waitForText("Counted from your watch history. A title you watch again")
    }
}
