/*
 * Robolectric UI tests for playback, run through AppRule with FakeDecoders registered whenever a
 * stream must actually play. The helpers chain together: openTitle scrolls the home list to a row
 * and opens a title, pick taps one release on the sources list, and playHarbourLights1080p runs
 * the whole path up to playback. The tests cover progress saved on close and resumed from Continue
 * Watching, the error for an unreachable stream, handing off to the next episode, opening the
 * stream in an external app, and the silence of D-pad keys during playback.
 */
package com.dallevan.app

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.media.SoundPool
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ApplicationProvider
import com.dallevan.app.data.audio.UiSoundPlayer
import java.time.Duration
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
class PlayerTest {
    @get:Rule val app = AppRule()
    private val rule get() = app.compose

    private fun back() = app.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /**
     * The search is by substring on the first scrollable list, so a row heading can be matched by
     * part of its text.
     */
    private fun scrollTo(text: String) =
        rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text, substring = true))

    private fun openTitle(row: String, title: String) {
        app.waitForText("Popular Movies")
        scrollTo(row)
        rule.onAllNodes(hasText(title) and hasClickAction()).onFirst().performClick()
        // The page is treated as loaded only once its director line shows.
        app.waitForText("Director:")
    }

    private fun pick(release: String) {
        app.waitForText(release)
        rule.onNodeWithText(release).performClick()
    }


    /**
     * The decoder must be registered before launch, or playback never starts and waitUntilPlaying
     * cannot finish.
     */
    private fun playHarbourLights1080p() {
        FakeDecoders.register()
        app.installAddon()
        app.launchAsGuest()
        openTitle("Popular Movies", "Harbour Lights")
        rule.onNodeWithText("Play").performClick()
        pick("Harbour.Lights.2021.1080p.BluRay.x264.AAC")
        app.waitUntilPlaying()
    }

    @Test fun aStreamPlaysItsProgressIsKeptAndContinueWatchingResumesIt() {
        playHarbourLights1080p()
        app.showPlayerControls()
        rule.onNodeWithContentDescription("Pause").assertExists()
        // Tapping the center hides the controls; the next line waits until the Settings control is
        // gone before playback time is counted.
        rule.onRoot().performTouchInput { click(center) }
        rule.waitUntil(5_000) { rule.onAllNodes(hasContentDescription("Settings")).fetchSemanticsNodes().isEmpty() }
        app.letPlay(Duration.ofSeconds(5))
        back()
        app.waitForText("Director:")
        // The last report is written as the player closes.
        rule.waitUntil(5_000) { runBlocking { app.container.continueWatchingRepository.entries.first() }.isNotEmpty() }
        val entry = runBlocking { app.container.continueWatchingRepository.entries.first() }.single()
        assertEquals("sm-101", entry.contentId)
        // About 5 seconds of play is expected; the range from 3,000 to 11,000 ms leaves room for
        // startup delay and timing drift, and the message shows the actual value if the check
        // fails.
        assertTrue("${entry.positionMs}", entry.positionMs in 3_000..11_000)

        back()
        app.waitForText("Continue Watching")
        // The Continue Watching card: its title alone, with no year under it.
        rule.onNode(hasClickAction() and SemanticsMatcher("the title alone") {
            // The matcher keeps a node whose distinct texts are exactly the title. A card that
            // also shows a year has a second text and is skipped.
            it.config.getOrNull(SemanticsProperties.Text)?.map { text -> text.text }?.distinct() == listOf("Harbour Lights")
        }).performClick()
        // Resuming reads the kept entry first, then opens the player.
        app.waitForTextToGo("Continue Watching")
        app.waitUntilPlaying()
        app.showPlayerControls()
        val shown = rule.onAllNodesWithText(":", substring = true).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }.map { it.text }
        // The first text containing a colon is read as the elapsed time; for example "0:07" gives
        // 7, which must be at least the saved position, e.g. 5,000 ms becomes 5.
        val elapsedSeconds = shown.first().substringAfter(':').toInt()
        assertTrue("$shown", elapsedSeconds >= entry.positionMs / 1000)
    }

    @Test fun anUnreachableStreamShowsTheErrorAndChangeSourceGoesToTheSources() {
        app.installAddon()
        app.launchAsGuest()
        openTitle("Popular Movies", "Harbour Lights")
        rule.onNodeWithText("Play").performClick()
        // This 2160p release is the one whose stream cannot be played.
        pick("Harbour.Lights.2021.2160p.WEB-DL.DV.HDR.DDP5.1.Atmos.x265")
        app.waitForText("Unable to play this source")
        rule.onNodeWithText("Change Source").performClick()
        // Change Source returns to the sources list, shown here by another release of the same
        // title.
        app.waitForText("Harbour.Lights.2021.720p.WEBRip.x264")
        back()
        app.waitForText("Director:")
    }

    @Test fun theNextEpisodeHandOffOpensTheNextEpisodesSourcesAndPlaysTheRecommendedOne() {
        FakeDecoders.register()
        app.installAddon()
        app.launchAsGuest()
        openTitle("Popular Series", "Northern Signal")
        scrollTo("1. Static")
        rule.onNodeWithText("1. Static").performClick()
        pick("Northern.Signal.S01E01.720p.HDTV.x264")
        app.waitUntilPlaying()
        app.showPlayerControls()
        rule.onNodeWithContentDescription("Episodes").performClick()
        app.waitForText("2. Carrier Wave")
        rule.onNodeWithText("2. Carrier Wave").performClick()
        app.waitUntilPlaying()
        app.showPlayerControls()
        app.waitForText("S1 E2 · Carrier Wave")
        val remembered = runBlocking { app.container.lastSourceRepository.sources.first() }
        // The most recent source comes first: episode 2, then the earlier episode 1.
        assertEquals(listOf(1 to 2, 1 to 1), remembered.map { it.seasonNumber to it.episodeNumber })
    }

    @Test fun anotherAppPlaysTheStreamAndVlcIsNotOfferedWhereItCannotLoad() {
        // An outside video player is registered for http video, so the chooser has another app to
        // offer.
        val otherPlayer = ComponentName("com.example.videoplayer", "com.example.videoplayer.PlayActivity")
        shadowOf(ApplicationProvider.getApplicationContext<App>().packageManager).apply {
            addActivityIfNotPresent(otherPlayer)
            addIntentFilterForActivity(otherPlayer, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("http")
                addDataType("video/*")
            })
        }
        playHarbourLights1080p()
        app.showPlayerControls()
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithText("Advanced").performClick()
        rule.onNodeWithText("Choose player").performClick()
        app.waitForText("Play with")
        // The only handler registered is the fake player, and VLC must not be listed.
        rule.onNodeWithText("VLC").assertDoesNotExist()
        rule.onNodeWithText("Another app").performClick()
        var started: Intent? = null
        // The intent the activity launched is read from its shadow, so the title and stream URL it
        // carried can be checked.
        app.scenario.onActivity { started = shadowOf(it).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, started!!.action)
        assertTrue(started!!.dataString!!.endsWith("/media/harbour-lights-1080p.mp4"))
        assertEquals("Harbour Lights", started!!.getStringExtra(Intent.EXTRA_TITLE))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test fun aDpadArrowOnThePlayerPlaysNoSound() {
        playHarbourLights1080p()
        rule.onRoot().performKeyInput { pressKey(Key.DirectionDown) }
        app.waitFor(hasContentDescription("Settings"))
        // The private pool field is read by reflection, so renaming that field in UiSoundPlayer
        // breaks this test.
        val pool = UiSoundPlayer::class.java.getDeclaredField("pool").apply { isAccessible = true }
            .get(app.container.uiSoundPlayer) as SoundPool
        // The arrow key still shows the controls (the wait above), but the navigation sound must
        // not have played.
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.ui_nav_sound))
    }
}
