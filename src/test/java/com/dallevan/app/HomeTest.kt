/*
 * Robolectric UI tests for the home screen, each run through AppRule. A test installs an addon,
 * may seed repositories through app.container, launches the app, waits for catalog text and then
 * checks Compose semantics nodes. The tests cover the catalog rows beside Continue Watching, the
 * error and retry path when the addon server is closed, toggling My List from the hero and keeping
 * it across a relaunch, the hero's timed rotation, and top-bar navigation.
 */
package com.dallevan.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import com.dallevan.app.data.history.ContinueWatchingEntry
import com.dallevan.app.data.model.ContentType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val app = AppRule()
    private val rule get() = app.compose

    @Test fun showsTheAddonCatalogsAsRowsAfterContinueWatching() {
        app.installAddon()
        runBlocking {
            // The entry is seeded before launch, so the row comes from stored data, not from
            // playback. It points at the served addon's manifest URL and is season 1 episode 2,
            // which the card shows as S1 E2.
            app.container.continueWatchingRepository.save(
                ContinueWatchingEntry(app.server.manifestUrl, "ss-201", ContentType.TV_SHOW, "Northern Signal",
                    seasonNumber = 1, episodeNumber = 2, positionMs = 600_000, durationMs = 3_000_000),
            )
        }
        app.launchAsGuest()
        app.waitForText("Popular Movies")
        rule.onNodeWithText("Continue Watching").assertExists()
        rule.onNodeWithText("S1 E2").assertExists()
        rule.onNodeWithText("Play").assertExists()
        // The first node with a scroll-to-index action is taken as the lazy list of rows. Rows
        // further down are not composed until scrolled to, so the test scrolls to each one before
        // it asserts on it.
        val list = rule.onAllNodes(hasScrollToIndexAction()).onFirst()
        list.performScrollToNode(hasText("Top Rated Movies"))
        list.performScrollToNode(hasText("Popular Series"))
        rule.onNodeWithText("Kitchen Lines").assertExists()
    }

    @Test fun anUnreachableAddonEndsInAnErrorWithRetry() {
        app.installAddon()
        // The server is closed before launch, so the addon is unreachable; Retry hits the same
        // closed server, so the error's detail text is expected afterwards.
        app.server.close()
        app.launchAsGuest()
        app.waitForText("Something went wrong")
        rule.onNodeWithText("Retry").performClick()
        app.waitForText("Connection refused")
    }

    @Test fun myListTogglesOnTheHeroAndPersists() {
        app.installAddon()
        app.launchAsGuest()
        app.waitForText("Popular Movies")
        rule.onAllNodesWithContentDescription("Add to My List").onFirst().performClick()
        // The toggle updates asynchronously, so the test waits for the icon's description to flip
        // before it reads the repository.
        rule.waitUntil(5_000) { rule.onAllNodes(hasContentDescription("Remove from My List")).fetchSemanticsNodes().isNotEmpty() }
        val saved = runBlocking { app.container.myListRepository.items.first() }
        // Harbour Lights is the hero's first title, as the rotation test below also shows.
        assertEquals(listOf("Harbour Lights"), saved.map { it.title })

        // A relaunch rebuilds the screen from stored state, so seeing the remove icon again shows
        // the item was kept.
        app.launch()
        app.waitForText("Popular Movies")
        app.waitFor(hasContentDescription("Remove from My List"))
        rule.onAllNodesWithContentDescription("Remove from My List").onFirst().performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasContentDescription("Add to My List")).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(runBlocking { app.container.myListRepository.items.first() }.isEmpty())
    }

    @Test fun theHeroMovesOnToItsNextTitleAfterSevenSeconds() {
        app.installAddon()
        app.launchAsGuest()
        app.waitForText("Popular Movies")
        // Advancing the test clock 8,000 ms passes the seven-second interval once but not twice,
        // so the hero should move from Harbour Lights to Static Orbit.
        rule.mainClock.advanceTimeBy(8_000)
        // A hero page shows its title's genres; a row's card does not.
        rule.onNode(hasContentDescription("Static Orbit") and hasText("Sci-Fi", substring = true)).assertExists()
        rule.onNode(hasContentDescription("Harbour Lights") and hasText("Drama", substring = true)).assertDoesNotExist()
    }

    @Test fun theTopBarTabsReachTheirScreens() {
        app.installAddon()
        app.launchAsGuest()
        app.waitForText("Popular Movies")
        rule.onNodeWithText("Settings").performClick()
        // The Settings screen is recognised by its addons subtitle rather than by the tab's own
        // label.
        app.waitForText("Stremio-compatible addons")
        rule.onNodeWithText("Home").performClick()
        app.waitForText("Popular Movies")
    }
}
