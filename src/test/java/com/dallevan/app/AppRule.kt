/*
 * Wraps Compose's empty test rule. Before each test it resets process-wide state, starts the stub
 * account and torrent servers, and hands their addresses to the app through system properties. It
 * also clears the Plus DataStore, and when the test ends it closes every activity and server it
 * started. Tests launch MainActivity through launch or launchAsGuest and reach the app through
 * container. They wait for screens with the wait helpers, each of which moves Robolectric's paused
 * main looper on by 16 ms per poll so composition can go forward.
 */
package com.dallevan.app

import android.content.Intent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dallevan.app.data.plus.plusDataStore
import com.dallevan.app.data.torrent.platform.IncomingTorrentInbox
import android.os.Looper
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.AccountServer
import stubs.AddonServer
import stubs.TorrentEngineServer

/**
 * The app under test: MainActivity under Robolectric (each test has a new App, so a new container
 * with empty stores), the stub account backend and torrent engine of stubs/ that the app's
 * settings point at, the stub addon server when a test asks for it, and Compose's test rule.
 * Everything started is stopped after the test.
 */
class AppRule : TestRule {
    /**
     * An empty compose rule sets no content itself; the activities come from ActivityScenario
     * launches.
     */
    val compose: ComposeTestRule = createEmptyComposeRule()
    /**
     * Every launched scenario is kept so all of them are closed after the test, including those a
     * test replaced by launching again.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()
    /**
     * Stays null unless a test reads server, so the finally block only closes a server that was
     * started.
     */
    private var addonServer: AddonServer? = null
    /**
     * Assigned inside evaluate before the test body runs; reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var accounts: AccountServer
        private set
    lateinit var torrents: TorrentEngineServer
        private set

    /**
     * Read on every access, so it always gives the container of the Application that Robolectric
     * made for this test.
     */
    val container: AppContainer get() = ApplicationProvider.getApplicationContext<App>().container

    val server: AddonServer
        get() = addonServer ?: AddonServer(File("stubs/sample-catalog.json")).start().also { addonServer = it }

    /**
     * compose.apply wraps this statement, so the Compose rule's own setup runs around these steps
     * and the test body.
     */
    override fun apply(base: Statement, description: Description): Statement = compose.apply(object : Statement() {
        override fun evaluate() {
            forgetEarlierApplication()
            // Cleared before each test so nothing an earlier test left in it reaches this one.
            IncomingTorrentInbox.clear()
            accounts = AccountServer().start()
            // The system properties carry the stub servers' addresses to the app under
            // AppContainer's property names.
            System.setProperty(AppContainer.API_BASE_URL_PROPERTY, accounts.baseUrl)
            torrents = TorrentEngineServer(File("stubs/sample-media.mp4")).start()
            System.setProperty(AppContainer.TORRENT_ENGINE_PROPERTY, torrents.baseUrl)
            // The Plus cache is one DataStore for the whole process (a top-level delegate).
            runBlocking { ApplicationProvider.getApplicationContext<App>().plusDataStore.edit { it.clear() } }
            // finally runs whether the test passes or fails: activities are closed first, then the
            // servers they were talking to.
            try {
                base.evaluate()
            } finally {
                scenarios.forEach { it.close() }
                addonServer?.close()
                accounts.close()
                torrents.close()
            }
        }
    }, description)

    /**
     * Robolectric makes a new Application for every test, but lifecycle's AndroidViewModelFactory
     * keeps the first one it was given in a static; dropping it lets view models get this test's app.
     */
    private fun forgetEarlierApplication() {
        // getDeclaredField with setAccessible reaches the private static field, and set(null,
        // null) clears it. If lifecycle renames the field, this throws NoSuchFieldException and
        // every test fails at setup.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply {
            isAccessible = true
            set(null, null)
        }
    }

    /** Installs the addon at [manifestUrl] the way the Add Addon screen does. */
    fun installAddon(manifestUrl: String = server.manifestUrl) = runBlocking { container.addonRepository.install(manifestUrl) }

    /** The activity launched last. */
    val scenario: ActivityScenario<MainActivity> get() = scenarios.last()

    /**
     * Each launch is recorded, so scenario points at it and the rule closes it later.
     */
    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    /** Launches MainActivity and enters from the welcome screen as a guest. */
    fun launchAsGuest() {
        launch()
        waitForText("Browse without an account")
        compose.onNodeWithText("Browse without an account").performClick()
        // Waiting for the guest button to disappear ensures the welcome screen has left before the
        // test goes on.
        waitForTextToGo("Browse without an account")
    }

    /**
     * Same as launch(), for a test that needs to start the activity with a particular intent.
     */
    fun launch(intent: Intent): ActivityScenario<MainActivity> = ActivityScenario.launch<MainActivity>(intent).also { scenarios += it }

    /** Waits for a node that [matcher] takes, letting the main looper's clock run meanwhile. */
    fun waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 5_000) {
        // Each poll moves the clock 16 ms, about one frame, then checks for a matching node, for
        // at most 5 seconds by default.
        compose.waitUntil(timeoutMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Waits until no node shows [text], letting the main looper's clock run meanwhile. */
    fun waitForTextToGo(text: String, timeoutMs: Long = 10_000) {
        compose.waitUntil(timeoutMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
        }
    }

    /** Waits until the player shows its first frame: the source list, the title's page and every spinner are gone. */
    fun waitUntilPlaying() {
        // Requiring a root node keeps the check from passing before anything is composed, when
        // every other node list would also be empty.
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            compose.onAllNodes(isRoot()).fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodes(hasText("Choose a source") or hasText("Director:", substring = true) or hasText("Open torrent"))
                    .fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        }
    }

    /**
     * Lets [duration] of the clock pass while the player plays, a frame at a time, each step
     * waiting for the player's own thread to catch up, so that the video keeps pace with the clock.
     */
    fun letPlay(duration: Duration) {
        // Integer division sets the number of frames: one second gives 1000 / 16 = 62 steps, so
        // 992 ms pass and the remainder under 16 ms is dropped.
        repeat((duration.toMillis() / 16).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            // Finds the looper by its thread's name and runs whatever is queued on it, so the
            // player's thread never lags behind the main clock.
            ShadowLooper.getAllLoopers().filter { it.thread.name == "ExoPlayer:Playback" }.forEach { shadowOf(it).idle() }
        }
    }

    /** A tap on the video shows the player's controls. */
    fun showPlayerControls() {
        // A click at the root's center lands on the video. The wait then holds until the Settings
        // control is on screen.
        compose.onRoot().performTouchInput { click(center) }
        waitFor(hasContentDescription("Settings"))
    }

    /** Waits for [text] on the screen; on a timeout the error shows what the screen holds. */
    fun waitForText(text: String, timeoutMs: Long = 10_000) {
        // A ComposeTimeoutException becomes an AssertionError that keeps it as its cause and
        // prints the whole semantics tree; maxDepth = Int.MAX_VALUE stops the tree from being cut
        // short.
        try {
            compose.waitUntil(timeoutMs) {
                // Robolectric's paused main looper runs the next frame only once its clock moves on.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                // substring = true matches the text inside longer labels too.
                compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError(
                "\"$text\" never showed; the screen holds:\n" + compose.onAllNodes(isRoot()).printToString(maxDepth = Int.MAX_VALUE),
                e,
            )
        }
    }
}
