/*
 * Opens titles' pages from home, the Movies grid and Search, and checks what a page shows and
 * does. It covers seasons, episodes and cast, My List and watched marks that hold across a
 * relaunch, and Play through a source choice and then Resume. It also checks the trailer intent
 * and downloads gated on a sign-in and on Plus. openFromHome scrolls the first scrollable list to
 * a row and taps the first clickable node with the title. signIn registers through the repository,
 * so the app launches already signed in.
 */
package com.dallevan.app

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.AddonServer

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    @get:Rule val app = AppRule()
    private val rule get() = app.compose

    private fun tapTitle(title: String) {
        // hasClickAction skips plain text that shows the same title; onFirst is used when several
        // cards carry it.
        rule.onAllNodes(hasText(title) and hasClickAction()).onFirst().performClick()
    }

    /** From home, the card of [title] in the row [row]. */
    private fun openFromHome(row: String, title: String) {
        app.waitForText("Popular Movies")
        // Scrolls the first node that supports scrolling to an index until the row's heading is
        // composed, so its cards can be tapped.
        rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(row))
        tapTitle(title)
    }

    private fun signIn(email: String) = runBlocking { app.container.authRepository.register(email, "secret-1") }

    /**
     * substring = true lets a heading or name inside a longer line match.
     */
    private fun scrollDetailTo(text: String) =
        rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text, substring = true))

    @Test fun aSeriesPageShowsItsSeasonsEpisodesAndCast() {
        app.installAddon()
        app.launchAsGuest()
        openFromHome("Popular Series", "Northern Signal")
        app.waitForText("A radio station at the edge of the tundra")
        // The seasons come with the full meta, and the director with them.
        app.waitForText("Director: Hal Ekberg")
        scrollDetailTo("Season 2")
        rule.onNodeWithText("1. Static").assertExists()
        rule.onNodeWithText("2. Carrier Wave").assertExists()
        // The first season's episodes are listed by default; choosing Season 2 swaps in its
        // episode list.
        rule.onNodeWithText("Season 2").performClick()
        app.waitForText("1. Return Path")
        scrollDetailTo("Saga Lind")
        rule.onNodeWithText("Omar Reyes").assertExists()
    }

    @Test fun castCreditsWhoseNameAndRoleRunTogetherBothShow() {
        // Copies the stub catalog and replaces the first title's cast with two credits. One
        // credit's name is two words joined, and the other has those same words as name and role.
        // The edited catalog is served from a temp file by a second AddonServer.
        val catalog = JSONObject(File("stubs/sample-catalog.json").readText())
        catalog.getJSONArray("titles").getJSONObject(0)
            .put("cast", JSONArray("""[{"name": "LeeAnn"}, {"name": "Lee", "character": "Ann"}]"""))
        val file = File.createTempFile("catalog", ".json").apply { deleteOnExit(); writeText(catalog.toString()) }
        // use closes this extra server when the block ends, even if an assertion fails.
        AddonServer(file).start().use { server ->
            app.installAddon(server.manifestUrl)
            app.launchAsGuest()
            openFromHome("Popular Movies", "Harbour Lights")
            app.waitForText("Director: Mara Quinn")
            scrollDetailTo("LeeAnn")
            rule.onNodeWithText("Lee").assertExists()
            rule.onNodeWithText("Ann").assertExists()
        }
    }

    @Test fun aHomeCardAMoviesPosterAndASearchResultOpenTheirTitlesPage() {
        app.installAddon()
        app.launchAsGuest()
        openFromHome("Top Rated Movies", "The Quiet Fork")
        app.waitForText("A family reunion goes wrong")
        // Back goes through the activity's back dispatcher, as a system back press would.
        app.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

        app.waitForText("Popular Movies")
        rule.onNodeWithText("Movies").performClick()
        app.waitForText("Deep Meridian")
        tapTitle("Deep Meridian")
        app.waitForText("Divers map a trench nobody has seen.")
        app.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

        app.waitForText("All genres")
        rule.onNodeWithText("Search").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("orbit")
        app.waitForText("Static Orbit")
        tapTitle("Static Orbit")
        app.waitForText("A salvage crew finds a satellite that answers back.")
        // The query that led to opening a title is stored as a recent search.
        assertEquals(listOf("orbit"), runBlocking { app.container.searchHistoryRepository.recents.first() })
    }

    @Test fun myListAndWatchedToggleAndPersist() {
        app.installAddon()
        app.launchAsGuest()
        openFromHome("Popular Movies", "Harbour Lights")
        app.waitForText("Two lighthouse keepers")
        rule.onNodeWithText("Add to My List").performClick()
        rule.onNodeWithText("Mark as watched").performClick()
        app.waitForText("Remove from My List")
        app.waitForText("Mark as not watched")
        assertEquals(listOf("Harbour Lights"), runBlocking { app.container.myListRepository.items.first() }.map { it.title })

        // A new activity in the same App must show both marks again, read back from the
        // container's stores.
        app.scenario.close()
        app.launch()
        openFromHome("Popular Movies", "Harbour Lights")
        app.waitForText("Remove from My List")
        app.waitForText("Mark as not watched")
        rule.onNodeWithText("Mark as not watched").performClick()
        rule.onNodeWithText("Remove from My List").performClick()
        app.waitForText("Add to My List")
        app.waitForText("Mark as watched")
        assertTrue(runBlocking { app.container.myListRepository.items.first() }.isEmpty())
    }

    @Test fun playGoesToTheSourcesAndOnceAStreamIsRememberedToThePlayer() {
        FakeDecoders.register()
        app.installAddon()
        app.launchAsGuest()
        openFromHome("Popular Movies", "Harbour Lights")
        app.waitForText("Director: Mara Quinn")
        rule.onNodeWithText("Play").performClick()
        app.waitForText("Choose a source")
        app.waitForText("Harbour.Lights.2021.720p.WEBRip.x264")
        rule.onNodeWithText("Harbour.Lights.2021.720p.WEBRip.x264").performClick()
        app.waitUntilPlaying()
        app.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

        // Played a while, the title now offers to resume.
        app.waitForText("Resume")
        // With a stream remembered and progress saved, Resume goes straight to the player without
        // the source list.
        rule.onNodeWithText("Resume").performClick()
        app.waitUntilPlaying()
        rule.onNodeWithText("Choose a source").assertDoesNotExist()
        app.showPlayerControls()
        // The player's controls carry the title's name.
        rule.onNodeWithText("Harbour Lights").assertExists()
    }

    @Test fun trailerOpensTheYoutubeVideo() {
        app.installAddon()
        app.launchAsGuest()
        openFromHome("Popular Movies", "Harbour Lights")
        // The director comes with the full meta, and the trailer with it.
        app.waitForText("Director: Mara Quinn")
        rule.onNodeWithText("Trailer").performClick()
        var started: Intent? = null
        app.scenario.onActivity { started = shadowOf(it).nextStartedActivity }
        // The !! fails the test right here if the trailer button started nothing.
        assertEquals(Intent.ACTION_VIEW, started!!.action)
        assertEquals("https://www.youtube.com/watch?v=hl-trailer-1", started!!.dataString)
    }

    @Test fun aGuestsDownloadAsksForASignIn() {
        app.installAddon()
        app.launchAsGuest()
        openFromHome("Popular Movies", "Harbour Lights")
        app.waitForText("Two lighthouse keepers")
        rule.onNodeWithText("Download").performClick()
        app.waitForText("Sign Up")
        // A welcome screen opened for a sign-in does not offer guest browsing.
        rule.onNodeWithText("Browse without an account").assertDoesNotExist()
    }

    /**
     * An unpaid account gets the Plus offer instead of a download. After the stub marks the
     * account paid, the activity is relaunched so the page reads the account's Plus status again.
     * Then a chosen stream is queued with the DownloadManager.
     */
    @Test fun anUnpaidAccountsDownloadOffersPlusAndAPaidOneQueuesTheFile() {
        app.installAddon()
        signIn("gi@example.com")
        app.launch()
        openFromHome("Popular Movies", "Harbour Lights")
        app.waitForText("Two lighthouse keepers")
        rule.onNodeWithText("Download").performClick()
        app.waitForText("Downloads come with Plus")
        rule.onNodeWithText("See Plus").performClick()
        app.waitForText("Your account is not on Plus.")

        app.accounts.setPaid("gi@example.com", true)
        app.scenario.close()
        app.launch()
        openFromHome("Popular Movies", "Harbour Lights")
        app.waitForText("Two lighthouse keepers")
        // Like and Not for me show once the page knows the account has Plus.
        app.waitForText("Not for me")
        rule.onNodeWithText("Download").performClick()
        // Download offers a choice of streams; the 4K WEB-DL entry is picked.
        app.waitForText("4K WEB-DL")
        rule.onNodeWithText("4K WEB-DL").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Download started").fetchSemanticsNodes().isNotEmpty() }
        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Robolectric's shadow DownloadManager records requests instead of downloading. Exactly
        // one is queued, titled with the stream's release title plus ".mkv".
        assertEquals(1, shadowOf(manager).requestCount)
        assertEquals("Harbour.Lights.2021.2160p.WEB-DL.DV.HDR.DDP5.1.Atmos.x265.mkv", shadowOf(shadowOf(manager).getRequest(0)).title)
    }
}
