/*
 * Renders the TV shows screen as a navigation destination; each route it requests goes to
 * navigateTo with a sign-in handler built from the container, controller and return-point state.
 */
package com.dallevan.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dallevan.app.AppContainer
import com.dallevan.app.ui.browse.TvShowsScreen

internal class TvShowsDestination(
    private val container: AppContainer,
    private val navController: NavHostController,
    private val signInReturn: MutableState<SignInReturn?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Remembered with the container and controller as keys, so recomposition reuses one
        // handler.
        val onGuestSignIn = remember(container, navController) {
            TvShowsSignIn(container, navController, signInReturn)
        }
        TvShowsScreen(
            onNavigate = { route -> navController.navigateTo(route, onGuestSignIn) },
        )
    }
}
