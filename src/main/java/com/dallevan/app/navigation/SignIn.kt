/*
 * Starts the sign-in flow from any screen, or skips it as a guest. SignInHandler is itself a
 * no-argument function, so a screen can take it directly as a click action. It stores the current
 * destination's route pattern in the shared signInReturn state, then opens the login route.
 * enterGuestMode first records the choice through the guest gate, then switches to the main thread
 * to navigate.
 */
package com.dallevan.app.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dallevan.app.AppContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Where the app returns once the user has signed in. */
sealed class SignInReturn {
    /** The route pattern of the screen that asked for the sign-in. */
    data class Root(val route: String) : SignInReturn()
}

/**
 * A screen's "sign in" action: remembers the current screen in [signInReturn], then opens the
 * login route.
 */
internal open class SignInHandler(
    private val container: AppContainer,
    private val navController: NavHostController,
    private val signInReturn: MutableState<SignInReturn?>,
) : () -> Unit {
    override fun invoke() {
        // When there is no current destination, or it has no route, the state is set to null
        // rather than keeping an earlier screen.
        signInReturn.value = navController.currentDestination?.route?.let { SignInReturn.Root(it) }
        navController.navigate(Routes.LOGIN)
    }
}

internal typealias AddAddonSignIn = SignInHandler
internal typealias DetailSignIn = SignInHandler
internal typealias MyListSignIn = SignInHandler
internal typealias SearchSignIn = SignInHandler
internal typealias TvShowsSignIn = SignInHandler
internal typealias SourcesLoginHandler = SignInHandler

/** Remembers the choice to browse without an account and opens the home route in place of the welcome screen. */
suspend fun enterGuestMode(container: AppContainer, nav: NavHostController) {
    container.guestGate.enterGuestMode()
    withContext(Dispatchers.Main) {
        // Inclusive popUpTo also removes the login entry, so Back from home does not return to the
        // welcome screen.
        nav.navigate(Routes.HOME) { popUpTo(Routes.LOGIN) { inclusive = true } }
    }
}
