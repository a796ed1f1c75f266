/*
 * Checks the Movies and TV Shows tabs against the stub addon: which titles appear, their layout
 * order under each sort, genre filtering with its empty message, and the error and retry path when
 * the addon server goes away. gridOrder finds the order on screen by sorting titles on where they
 * are drawn, top to bottom and then left to right, so the assertions cover the layout as well as
 * the data.
 */
package com.dallevan.app

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    @get:Rule val app = AppRule()
    private val rule get() = app.compose

    /**
     * The addon is installed before launch so home already shows its catalogs; the test then
     * switches to the tab.
     */
    private fun openTab(label: String) {
        app.installAddon()
        app.launchAsGuest()
        app.waitForText("Popular Movies")
        rule.onNodeWithText(label).performClick()
        app.waitForText("All genres")
    }

    private fun shown(title: String) = rule.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty()

    /** The titles on the grid, in reading order. */
    private fun gridOrder(titles: List<String>): List<String> = titles.sortedWith(
        compareBy<String>({ position(it).y }, { position(it).x }),
    )

    /**
     * onFirst is used because a title can show in more than one node; positionInRoot gives
     * coordinates relative to the root, so positions are comparable across the grid.
     */
    private fun position(title: String) = rule.onAllNodesWithText(title).onFirst().fetchSemanticsNode().positionInRoot

    @Test fun theMoviesTabListsEveryMovieOverTwoPagesAndSorts() {
        openTab("Movies")
        // "Copper Run" is on the catalogs' second page; the grid asks for it as its end shows.
        app.waitForText("Copper Run")
        val movies = listOf("Harbour Lights", "Static Orbit", "The Quiet Fork", "Deep Meridian", "Copper Run", "Paper Comets")
        movies.forEach { assertTrue(it, shown(it)) }
        assertTrue(!shown("Northern Signal"))
        // The default order is the catalog order across both pages.
        assertEquals(movies, gridOrder(movies))

        rule.onNodeWithText("Highest rated").performClick()
        // waitForIdle lets the re-sorted grid settle before positions are read.
        rule.waitForIdle()
        assertEquals(listOf("Static Orbit", "Harbour Lights", "Paper Comets", "Deep Meridian", "Copper Run", "The Quiet Fork"),
            gridOrder(movies))

        rule.onNodeWithText("Newest").performClick()
        rule.waitForIdle()
        assertEquals(listOf("Paper Comets", "Static Orbit", "Deep Meridian", "Harbour Lights", "Copper Run", "The Quiet Fork"),
            gridOrder(movies))
    }

    @Test fun aGenreNarrowsTheGridAndAnEmptyGenreSaysSo() {
        openTab("Movies")
        app.waitForText("Copper Run")
        rule.onNodeWithText("All genres").performClick()
        rule.onNodeWithText("Romance").performClick()
        // Waits until a non-Romance title has left the grid before checking what remains.
        rule.waitUntil(5_000) { !shown("Static Orbit") }
        assertTrue(shown("Harbour Lights") && shown("Paper Comets"))

        // The filter now reads Romance, so tapping it opens the genre list again, and Western is
        // picked.
        rule.onNodeWithText("Romance").performClick()
        rule.onNodeWithText("Western").performClick()
        app.waitForText("No Movies in Western yet.")
        assertTrue(!shown("Harbour Lights"))
    }

    @Test fun theTvShowsTabListsTheSeries() {
        openTab("TV Shows")
        app.waitForText("Northern Signal")
        assertTrue(shown("Kitchen Lines"))
        assertTrue(!shown("Harbour Lights"))
    }

    @Test fun anUnreachableAddonShowsTheErrorWithRetry() {
        app.installAddon()
        app.launchAsGuest()
        app.waitForText("Popular Movies")
        // The server is closed after home has loaded, so the TV Shows request fails. Retry fails
        // again and shows the connection error's message.
        app.server.close()
        rule.onNodeWithText("TV Shows").performClick()
        app.waitForText("Something went wrong")
        rule.onNodeWithText("Retry").performClick()
        app.waitForText("Connection refused")
    }
}
