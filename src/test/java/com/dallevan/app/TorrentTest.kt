/*
 * Robolectric UI tests that drive the whole app through the Compose test rule: a torrent stream
 * picked from the addon catalog, a magnet link opened by an intent and then matched to a title and
 * episode, and a link that is not a torrent. Each step waits for a piece of text before it acts,
 * so it only touches a screen once that screen shows. The torrent tests check which info hashes
 * were started, and the last test checks that IncomingTorrentInbox ends up empty.
 */
package com.dallevan.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dallevan.app.data.torrent.platform.IncomingTorrentInbox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TorrentTest {
    @get:Rule val app = AppRule()
    /**
     * A getter, so every use reads app.compose at the moment of the call.
     */
    private val rule get() = app.compose

    /**
     * Builds an explicit ACTION_VIEW intent for MainActivity that carries the link as its data, so
     * a test can launch the app with a link to open.
     */
    private fun view(link: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse(link), ApplicationProvider.getApplicationContext(), MainActivity::class.java)

    @Test fun aTorrentOnlyStreamPlaysThroughTheEnginesLocalUrl() {
        FakeDecoders.register()
        app.installAddon()
        app.launchAsGuest()
        app.waitForText("Popular Movies")
        // The title can appear on more than one node, so this clicks the first one that takes a
        // click.
        rule.onAllNodes(hasText("Harbour Lights") and hasClickAction()).onFirst().performClick()
        app.waitForText("Director:")
        rule.onNodeWithText("Play").performClick()
        app.waitForText("Harbour.Lights.2021.1080p.WEB-DL.H.265")
        rule.onNodeWithText("Harbour.Lights.2021.1080p.WEB-DL.H.265").performClick()
        app.waitUntilPlaying()
        app.showPlayerControls()
        rule.onNode(hasContentDescription("Pause")).assertExists()
        // Set equality means exactly one torrent was started, and it was started with this hash.
        assertEquals(setOf("5f2c1a9d0b7e4c3a8f6d2e1b0c9a8f7e6d5c4b3a"), app.torrents.started)
    }

    @Test fun aMagnetLinkOpensItsScreenAndTheChosenEpisodePlaysIt() {
        FakeDecoders.register()
        app.installAddon()
        // A 40-digit hex info hash, used both in the magnet link and in the final check.
        val hash = "0123456789abcdef0123456789abcdef01234567"
        app.launch(view("magnet:?xt=urn:btih:$hash&dn=Northern.Signal.S01E02.1080p.WEB"))
        app.waitForText("Which title is it?")
        // The magnet's dn value is its display name, and the chooser shows it unchanged.
        rule.onNodeWithText("Northern.Signal.S01E02.1080p.WEB").assertExists()
        app.waitForText("Northern Signal")
        rule.onNodeWithText("Northern Signal").performClick()
        app.waitForText("Which episode of Northern Signal is it?")
        rule.onNodeWithText("Carrier Wave").performClick()
        app.waitUntilPlaying()
        app.showPlayerControls()
        // The player labels the chosen episode as season 1, episode 2, which matches S01E02 in the
        // display name.
        rule.onNodeWithText("S1 E2 · Carrier Wave").assertExists()
        assertEquals(setOf(hash), app.torrents.started)
    }

    @Test fun aLinkThatIsNoTorrentIsRefusedAndBackFromATorrentClearsTheInbox() {
        app.launch(view("https://example.com/a-page"))
        app.waitForText("Log In")
        // ShadowToast returns the text of the most recent toast, so the refusal must be the last
        // toast shown.
        assertEquals("That isn't a torrent. Open a magnet link or a .torrent file.", ShadowToast.getTextOfLatestToast())
        assertNull(IncomingTorrentInbox.pending.value)

        app.launch(view("magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=Some.Film.2020"))
        app.waitForText("Some.Film.2020")
        // Presses back through the activity's own dispatcher, so the app's back handlers run.
        app.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Polls for up to 5,000 ms, because the inbox may not be cleared in the same frame as the
        // back press.
        rule.waitUntil(5_000) { IncomingTorrentInbox.pending.value == null }
    }
}
