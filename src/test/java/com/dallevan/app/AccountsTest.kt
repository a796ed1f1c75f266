/*
 * Drives the account flows through the Compose screens and through the repositories on AppRule's
 * container, against the stub account backend that the rule starts fresh for every test. The UI
 * tests register or log in with fillIn and then wait for the screen they should land on. Emitting
 * on guestGate.signInRequests brings up the welcome screen from a screen that is already open. The
 * data tests report progress straight to the backend with a PlaybackProgressApiClient built on the
 * stub's base URL. They then check what the episode history, watch stats and Plus repositories
 * derive from those reports.
 */
package com.dallevan.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.dallevan.app.data.network.PlaybackProgressApiClient
import com.dallevan.app.data.network.ProgressReport
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    @get:Rule val app = AppRule()
    /**
     * A getter rather than a copy, so every use reaches the same ComposeTestRule that AppRule
     * applies around the test.
     */
    private val rule get() = app.compose

    /**
     * Matching both hasText and hasSetTextAction picks the editable field labelled Email or
     * Password, not other text that shows the same word. The button is tapped last, so both values
     * are in place when the form submits.
     */
    private fun fillIn(email: String, password: String, button: String) {
        rule.onNode(hasText("Email") and hasSetTextAction()).performTextInput(email)
        rule.onNode(hasText("Password") and hasSetTextAction()).performTextInput(password)
        rule.onNodeWithText(button).performClick()
    }

    /**
     * Registers through the UI, closes the activity and launches a new one that must open straight
     * on home. It then logs in again and asserts that the access token after the second login
     * differs from the one after registration.
     */
    @Test fun registersThenLogsInAgainAfterARestart() {
        app.launch()
        app.waitForText("Sign Up")
        rule.onNodeWithText("Sign Up").performClick()
        app.waitForText("Create your account")
        fillIn("ana@example.com", "secret-1", "Create Account")
        app.waitForText("Your home is empty")
        // session.first() reads the current session once; the !! fails the test at this point if
        // registration left no session.
        val first = runBlocking { app.container.authRepository.session.first() }!!
        assertEquals("ana@example.com", first.email)

        // A new start opens on home: the session was kept.
        app.scenario.close()
        app.launch()
        app.waitForText("Your home is empty")
        // tryEmit does not suspend, so the test thread can ask for the welcome screen directly,
        // the way a screen that needs an account does.
        app.container.guestGate.signInRequests.tryEmit(Unit)
        app.waitForText("Log In")
        rule.onNodeWithText("Log In").performClick()
        app.waitForText("Log in to your account")
        fillIn("ana@example.com", "secret-1", "Log In")
        app.waitForText("Your home is empty")
        assertNotEquals(first.accessToken, runBlocking { app.container.authRepository.session.first() }!!.accessToken)
    }

    /**
     * The account is registered through the repository before launch, so the UI only has to log
     * in. The three failures are checked in order: both fields empty, a wrong password, then the
     * backend gone.
     */
    @Test fun aWrongPasswordAnEmptyFieldAndAnUnreachableBackendShowTheirMessages() {
        runBlocking { app.container.authRepository.register("bo@example.com", "right-pass") }
        app.launch()
        app.waitForText("Your home is empty")
        app.container.guestGate.signInRequests.tryEmit(Unit)
        app.waitForText("Log In")
        rule.onNodeWithText("Log In").performClick()
        app.waitForText("Log in to your account")
        // Tapping Log In before anything is typed gives the empty-field message, not a request.
        rule.onNodeWithText("Log In").performClick()
        app.waitForText("Enter your email and your password")
        fillIn("bo@example.com", "wrong-pass", "Log In")
        app.waitForText("Wrong email or password")
        // With the stub account server closed, the next tap reuses the email and password already
        // in the fields, and the connection fails.
        app.accounts.close()
        rule.onNodeWithText("Log In").performClick()
        app.waitForText("Can't reach the server")
    }

    /**
     * Enters as a guest and opens the Movies tab before the sign-in request, so the test can check
     * that finishing registration returns to Movies rather than home.
     */
    @Test fun aSignInRequestOnMoviesOpensTheWelcomeScreenAndSigningInReturnsToMovies() {
        app.launchAsGuest()
        app.waitForText("Movies")
        rule.onNodeWithText("Movies").performClick()
        app.waitForText("No Movies to show yet")
        app.container.guestGate.signInRequests.tryEmit(Unit)
        app.waitForText("Sign Up")
        // When the welcome screen comes from a sign-in request, it does not offer to browse as a
        // guest.
        rule.onNodeWithText("Browse without an account").assertDoesNotExist()
        rule.onNodeWithText("Sign Up").performClick()
        app.waitForText("Create your account")
        fillIn("cy@example.com", "secret-3", "Create Account")
        app.waitForText("No Movies to show yet")
        assertEquals("cy@example.com", runBlocking { app.container.authRepository.session.first() }?.email)
    }

    @Test fun watchedEpisodesPagesThroughTheHistoryAndNeedsASignIn() = runBlocking {
        val history = app.container.episodeHistoryRepository
        // assertThrows takes a plain lambda, so the suspending call needs its own runBlocking.
        // Without a session the history read must fail with IOException.
        assertThrows(IOException::class.java) { runBlocking { history.watchedEpisodes("p", "series-1") } }

        val token = app.container.authRepository.register("di@example.com", "secret-4").accessToken
        val client = PlaybackProgressApiClient(app.accounts.baseUrl)
        // 230 finished episodes of one series, then a newer unfinished one and another title.
        for (n in 1..230) client.reportProgress(token, report("series-1", season = 1 + n / 100, episode = n % 100, completed = true))
        client.reportProgress(token, report("series-1", season = 9, episode = 1, completed = false))
        client.reportProgress(token, report("series-2", season = 1, episode = 1, completed = true))

        // Keys read "season:episode". The unfinished 9:1 is left out and series-2 is not counted,
        // so exactly the 230 finished ones remain.
        val watched = history.watchedEpisodes("p", "series-1")
        assertEquals(230, watched.size)
        assertFalse("9:1" in watched)
        assert("3:30" in watched)
    }

    @Test fun watchStatsAreComputedFromTheHistory() = runBlocking {
        val token = app.container.authRepository.register("ed@example.com", "secret-5").accessToken
        val client = PlaybackProgressApiClient(app.accounts.baseUrl)
        // Positional arguments: profile "p", content id, type, no season or episode for a movie,
        // position, duration and the completed flag.
        client.reportProgress(token, ProgressReport("p", "movie-1", "MOVIE", null, null, 6_000_000, 6_000_000, true))
        client.reportProgress(token, report("series-1", season = 1, episode = 1, completed = true))
        client.reportProgress(token, report("series-1", season = 1, episode = 2, completed = false))

        val loaded = app.container.watchStatsRepository.load()
        assertFalse(loaded.capped)
        with(loaded.stats) {
            assertEquals(2, titles)
            assertEquals(1, movies)
            assertEquals(1, shows)
            assertEquals(1, completed)
            // The watch time sums the reported positions: 6,000,000 for the movie, 3,000,000 for
            // the finished episode and 1,000,000 for the unfinished one, 10,000,000 ms in total.
            assertEquals(6_000_000L + 3_000_000L + 1_000_000L, watchTimeMs)
            assertEquals(2, byWeekday.sum())
            assertEquals(2, byHour.sum())
        }
    }

    /**
     * A freshly registered account is not on Plus; both the refreshed status and the hasPlus flow
     * must say so.
     */
    @Test fun plusReadsUnpaidForANewAccount() = runBlocking {
        app.container.authRepository.register("fy@example.com", "secret-6")
        val status = app.container.plusRepository.refresh()
        assertFalse(status.owned)
        assertFalse(app.container.plusRepository.hasPlus.first())
    }

    /**
     * A completed episode reports a position equal to its 3,000,000 ms duration; an unfinished one
     * stops at 1,000,000 ms.
     */
    private fun report(contentId: String, season: Int, episode: Int, completed: Boolean) = ProgressReport(
        "p", contentId, "TV_SHOW", season, episode,
        positionMs = if (completed) 3_000_000 else 1_000_000, durationMs = 3_000_000, completed = completed,
    )
}
