/*
 * Drives the Add Addon form in Settings against the stub addon server. The first test installs the
 * addon, switches it off, opens its help link and removes it. The second test checks the message
 * for each kind of failed install. openAddAddon enters as a guest and opens the form. install
 * clears the single text field before typing, so several attempts in one test never append to the
 * previous URL.
 */
package com.dallevan.app

import androidx.compose.ui.test.isOff
import android.content.Intent
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddonsTest {
    @get:Rule val app = AppRule()
    private val rule get() = app.compose
    /**
     * Reading AppRule.server starts the stub addon server the first time it is used in a test.
     */
    private val server get() = app.server

    private fun openAddAddon() {
        app.launchAsGuest()
        app.waitForText("Open Settings")
        rule.onNodeWithText("Open Settings").performClick()
        app.waitForText("No addons installed yet")
        rule.onNodeWithText("Add Addon").performClick()
        app.waitForText("Paste the addon's manifest URL")
    }

    private fun install(url: String) {
        rule.onNode(hasSetTextAction()).performTextClearance()
        // An empty url skips typing and leaves the cleared field empty, which is how the empty-URL
        // message is reached.
        if (url.isNotEmpty()) rule.onNode(hasSetTextAction()).performTextInput(url)
        rule.onNodeWithText("Install").performClick()
    }

    @Test fun installsTheStubAddonThenSwitchesItOffAndDeletesIt() {
        openAddAddon()
        install(server.manifestUrl)
        app.waitForText("Sample Addon installed ✓")

        // back on the Addons panel
        app.waitForText("v1.2.0")
        rule.onNodeWithText("Sample Addon").assertExists()
        rule.onNodeWithText("Movie  ·  Series").assertExists()
        // The panel has one toggle. A newly installed addon must be on, and the click switches it
        // off.
        rule.onNode(isToggleable()).assertIsOn().performClick()
        // Waits until the UI shows the switch off before the stored enabled flag is read from the
        // repository.
        rule.waitUntil(5_000) { rule.onAllNodes(isToggleable() and isOff()).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(runBlocking { app.container.addonRepository.installedAddons.first().single().enabled })

        rule.onNodeWithText("Click here for help").performClick()
        var opened: Intent? = null
        // Robolectric's shadow records the intent the activity started instead of opening a
        // browser; nextStartedActivity hands it back.
        app.scenario.onActivity { opened = shadowOf(it).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, opened?.action)
        assertEquals("https://help.example/guides/debrid", opened?.dataString)

        // The remove button's content description names the addon it removes.
        rule.onNodeWithContentDescription("Remove Sample Addon").performClick()
        app.waitForText("No addons installed yet")
        assertEquals(emptyList<Any>(), runBlocking { app.container.addonRepository.installedAddons.first() })
    }

    @Test fun reportsWhyAnAddonCannotBeInstalled() {
        openAddAddon()
        install("")
        app.waitForText("Couldn't install that addon: enter the addon's manifest URL")

        // Port 1 on the loopback address refuses the connection, and the exception's message
        // appears in the error text.
        install("http://127.0.0.1:1/manifest.json")
        app.waitForText("Couldn't install that addon: Connection refused")

        // A catalog document from the same server is fetched fine but is not a manifest.
        install("${server.baseUrl}/catalog/movie/top.json")
        app.waitForText("Couldn't install that addon: the document is not an addon manifest")

        // A path the stub does not serve returns 404, which the message reports by status code.
        install("${server.baseUrl}/nothing-here.json")
        app.waitForText("Couldn't install that addon: HTTP 404")
        // None of the four failed attempts may leave an addon behind.
        assertEquals(emptyList<Any>(), runBlocking { app.container.addonRepository.installedAddons.first() })
    }
}
