/*
 * Robolectric UI tests for the sources list, run through AppRule. shown and listed read releases
 * from the semantics tree, and listed orders them by their vertical position on screen to give
 * their visible order. The tests check the movie's default quality order and how sorting and the
 * 720p filter change it, that picking a series episode's stream opens the player and is
 * remembered, and the empty state for an episode without streams.
 */
package com.dallevan.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SourcesTest {
    @get:Rule val app = AppRule()
    private val rule get() = app.compose

    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** The release titles on the list, top to bottom. */
    private fun listed(vararg releases: String): List<String> =
        releases.filter(::shown).sortedBy { rule.onAllNodesWithText(it).onFirst().fetchSemanticsNode().positionInRoot.y }

    private fun tapEpisode(row: String) {
        rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(row))
        rule.onNodeWithText(row).performClick()
    }

    private fun openSeries(title: String) {
        app.waitForText("Popular Movies")
        rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText("Popular Series"))
        rule.onAllNodes(hasText(title) and hasClickAction()).onFirst().performClick()
    }

    @Test fun homesPlayListsTheMoviesStreamsAndFilterAndSortChangeTheList() {
        app.installAddon()
        app.launchAsGuest()
        app.waitForText("Popular Movies")
        // The first Play button is the hero's, which opens the sources list for the hero's movie.
        rule.onAllNodesWithText("Play").onFirst().performClick()
        app.waitForText("Choose a source")
        app.waitForText("Harbour.Lights.2021.1080p.BluRay.x264.AAC")
        val all = arrayOf(
            "Harbour.Lights.2021.2160p.WEB-DL.DV.HDR.DDP5.1.Atmos.x265",
            "Harbour.Lights.2021.1080p.BluRay.x264.AAC",
            "Harbour.Lights.2021.720p.WEBRip.x264",
            "Harbour.Lights.2021.1080p.WEB-DL.H.265",
        )
        // The default quality order is 2160p, then the 1080p BluRay, then the 1080p H.265, then
        // 720p.
        assertEquals(listOf(all[0], all[1], all[3], all[2]), listed(*all))
        rule.onNodeWithText("Recommended").assertExists()

        rule.onNodeWithText("Sort by: Quality").performClick()
        // Each tap moves the sort label on one step, Quality to Size and then Size to Seeders, and
        // the list order below is checked against that final sort.
        rule.onNodeWithText("Sort by: Size").performClick()
        app.waitForText("Sort by: Seeders")
        assertEquals(listOf(all[0], all[3], all[1], all[2]), listed(*all))

        // The first "720p" node is taken as the quality filter; the test then waits for the 2160p
        // release to leave the list.
        rule.onAllNodesWithText("720p").onFirst().performClick()
        rule.waitUntil(5_000) { !shown(all[0]) }
        assertEquals(listOf(all[2]), listed(*all))
    }

    @Test fun pickingASeriesEpisodesStreamOpensThePlayerAndRemembersIt() {
        // A decoder is needed because this test waits for playback to start.
        FakeDecoders.register()
        app.installAddon()
        app.launchAsGuest()
        openSeries("Northern Signal")
        app.waitForText("2. Carrier Wave")
        tapEpisode("2. Carrier Wave")
        app.waitForText("Northern.Signal.S01E02.1080p.WEB-DL.H.264")
        rule.onNodeWithText("Northern.Signal.S01E02.1080p.WEB-DL.H.264").performClick()
        app.waitUntilPlaying()
        app.showPlayerControls()
        rule.onNodeWithText("S1 E2 · Carrier Wave").assertExists()
        val remembered = runBlocking { app.container.lastSourceRepository.sources.first() }.single()
        // The remembered source is season 1 episode 2 of ss-201, the series shown as Northern
        // Signal.
        assertEquals(listOf("ss-201", "1", "2"), listOf(remembered.contentId, "${remembered.seasonNumber}", "${remembered.episodeNumber}"))
        assertTrue(remembered.streamId.isNotEmpty())
    }

    @Test fun anEpisodeWithoutStreamsShowsTheEmptyState() {
        app.installAddon()
        app.launchAsGuest()
        openSeries("Northern Signal")
        app.waitForText("1. Static")
        // Season 2 must be scrolled into view and selected before its episodes are listed.
        rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText("Season 2"))
        rule.onNodeWithText("Season 2").performClick()
        app.waitForText("2. Dead Air")
        tapEpisode("2. Dead Air")
        app.waitForText("No sources found for this title.")
    }
}
