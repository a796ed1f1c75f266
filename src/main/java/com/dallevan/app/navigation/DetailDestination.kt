/*
 * Renders the detail screen as a navigation destination, wiring its route requests through the
 * navigateTo helper with a sign-in handler built from the app container, the nav controller and
 * the return-point state passed to this class.
 */
package com.dallevan.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dallevan.app.AppContainer
import com.dallevan.app.ui.detail.DetailScreen

internal class DetailDestination(
    private val container: AppContainer,
    private val navController: NavHostController,
    private val signInReturn: MutableState<SignInReturn?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Kept across recompositions; a new handler is built only when the container or the
        // controller changes.
        val onGuestSignIn = remember(container, navController) {
            DetailSignIn(container, navController, signInReturn)
        }
        // A request for the login route goes through the sign-in handler, so the return point is recorded.
        DetailScreen(onNavigate = { route -> navController.navigateTo(route, onGuestSignIn) })
    }
}
