/*
 * A Robolectric test used as a launcher. Its field initializers start three local stub servers and
 * publish the account and engine base URLs as system properties. The compose rule then launches
 * MainActivity, and the test prints the visible texts and saves a screenshot. The after-hook
 * closes all three servers.
 */
package com.dallevan.app

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.view.drawToBitmap
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import stubs.AccountServer
import stubs.AddonServer
import stubs.TorrentEngineServer

/**
 * The start command (README): starts the stub addon server and prints its manifest URL, starts
 * the stub account backend and torrent engine and points the app at them, launches MainActivity
 * under Robolectric, prints the texts on the screen and writes a picture of it to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val addonServer = AddonServer(File("stubs/sample-catalog.json")).start()
    /**
     * Initializers run in declaration order when the instance is built, before the rule launches
     * the activity, so the app already sees these properties.
     */
    private val accountServer = AccountServer().start().also {
        System.setProperty(AppContainer.API_BASE_URL_PROPERTY, it.baseUrl)
    }
    /**
     * Takes the addon server's media, so the addon server must already be built.
     */
    private val torrentEngine = TorrentEngineServer(addonServer.media).start().also {
        System.setProperty(AppContainer.TORRENT_ENGINE_PROPERTY, it.baseUrl)
    }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @After fun stop() {
        addonServer.close()
        accountServer.close()
        torrentEngine.close()
    }

    @Test fun start() {
        println("== Stub addon: ${addonServer.manifestUrl} (Settings → Addons → Add Addon)")
        println("== Stub account backend: ${accountServer.baseUrl}")
        println("== Stub torrent engine: ${torrentEngine.baseUrl}")
        val texts = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        // Waits up to ten seconds for any text node. If none appears, waitUntil throws and the
        // test fails.
        rule.waitUntil(10_000) { rule.onAllNodes(texts, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        println("== Texts on the screen:")
        rule.onAllNodes(texts, useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
            .forEach { println("  $it") }
        var bitmap: Bitmap? = null
        // onActivity runs its block on the main thread and returns after it, so bitmap is set
        // before it is written.
        rule.activityRule.scenario.onActivity { bitmap = it.window.decorView.rootView.drawToBitmap() }
        val out = File("target/screen.png")
        // PNG ignores the quality argument. The path is relative to the working directory.
        out.outputStream().use { bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Screen: ${out.absolutePath} (${bitmap!!.width}x${bitmap!!.height})")
    }
}
