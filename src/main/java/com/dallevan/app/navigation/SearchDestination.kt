/*
 * Renders the search screen as a navigation destination, sending each route it requests through
 * navigateTo together with a sign-in handler that receives the return-point state passed to this
 * class.
 */
package com.dallevan.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dallevan.app.AppContainer
import com.dallevan.app.ui.search.SearchScreen

internal class SearchDestination(
    private val container: AppContainer,
    private val navController: NavHostController,
    private val signInReturn: MutableState<SignInReturn?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Remembered so the handler is not rebuilt on each recomposition, only when the container
        // or controller changes.
        val onGuestSignIn = remember(container, navController) {
            SearchSignIn(container, navController, signInReturn)
        }
        SearchScreen(onNavigate = { route -> navController.navigateTo(route, onGuestSignIn) })
    }
}
