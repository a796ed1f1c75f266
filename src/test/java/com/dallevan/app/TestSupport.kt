package com.dallevan.app

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import stubs.AddonServer

/** The app under test and the stub addon server of stubs/. */
object TestSupport {
    val container: AppContainer get() = ApplicationProvider.getApplicationContext<App>().container

    fun startAddonServer(): AddonServer = AddonServer(File("stubs/sample-catalog.json")).start()

    /** Installs the addon at [manifestUrl] the way the Add Addon screen does. */
    fun installAddon(manifestUrl: String) = runBlocking { container.addonRepository.install(manifestUrl) }

    /** Launches MainActivity and, from the welcome screen, enters as a guest. */
    fun launchAsGuest(rule: ComposeTestRule): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(10_000) {
            rule.onAllNodesWithText("Browse without an account").fetchSemanticsNodes().isNotEmpty() ||
                rule.onAllNodesWithText("Home").fetchSemanticsNodes().isNotEmpty()
        }
        if (rule.onAllNodesWithText("Browse without an account").fetchSemanticsNodes().isNotEmpty()) {
            rule.onNodeWithText("Browse without an account").performClick()
        }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Home").fetchSemanticsNodes().isNotEmpty() }
        return scenario
    }

    fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10_000) {
        waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    }
}
