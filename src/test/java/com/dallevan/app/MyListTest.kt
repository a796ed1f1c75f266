/*
 * Robolectric UI tests for My List, driven through AppRule. One test signs up through
 * authRepository before launch, adds a title from its page, finds it on My List, opens it from
 * there and removes it, ending on the empty state. The other starts as a guest, follows the
 * sign-in prompt into the sign-up form and checks that a new account lands back on an empty My
 * List. The back helper goes through the activity's back dispatcher, so back steps pass through
 * the app's own back handling.
 */
package com.dallevan.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyListTest {
    @get:Rule val app = AppRule()
    private val rule get() = app.compose

    private fun back() = app.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test fun aTitleAddedOnItsPageShowsOnMyListOpensItAndLeavesWhenRemoved() {
        app.installAddon()
        // Registering before launch means the app starts signed in, so My List is kept for an
        // account and shows no sign-in prompt.
        runBlocking { app.container.authRepository.register("hu@example.com", "secret-1") }
        app.launch()
        app.waitForText("Popular Movies")
        rule.onAllNodes(hasText("Harbour Lights") and hasClickAction()).onFirst().performClick()
        app.waitForText("Add to My List")
        rule.onNodeWithText("Add to My List").performClick()
        app.waitForText("Remove from My List")
        back()

        app.waitForText("Popular Movies")
        rule.onNodeWithText("My List").performClick()
        app.waitForText("Harbour Lights")
        rule.onNodeWithText("Sign in to keep My List", substring = true).assertDoesNotExist()
        // Both the title text and a click action are required, so the tap lands on the card and
        // not on another node that shows the same name.
        rule.onAllNodes(hasText("Harbour Lights") and hasClickAction()).onFirst().performClick()
        // The director line appears only once the title page has loaded.
        app.waitForText("Director: Mara Quinn")
        rule.onNodeWithText("Remove from My List").performClick()
        app.waitForText("Add to My List")
        back()
        app.waitForText("Your list is empty.")
    }

    @Test fun aGuestIsOfferedASignInAndComesBackToMyList() {
        app.launchAsGuest()
        app.waitForText("My List")
        rule.onNodeWithText("My List").performClick()
        app.waitForText("Sign in to keep My List with your account.")
        rule.onNodeWithText("Sign In").performClick()
        app.waitForText("Sign Up")
        // Sign-in reached from My List does not offer browsing as a guest, because the user is
        // already browsing.
        rule.onNodeWithText("Browse without an account").assertDoesNotExist()
        rule.onNodeWithText("Sign Up").performClick()
        app.waitForText("Create your account")
        rule.onNode(hasText("Email") and hasSetTextAction()).performTextInput("iv@example.com")
        rule.onNode(hasText("Password") and hasSetTextAction()).performTextInput("secret-2")
        rule.onNodeWithText("Create Account").performClick()
        app.waitForText("Your list is empty.")
        // After the account is created, the guest prompt must be gone within 5,000 ms.
        app.waitForTextToGo("Sign in to keep", 5_000)
    }
}
