package com.dallevan.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dallevan.app.AppContainer
import com.dallevan.app.ui.settings.AddAddonScreen

internal class AddAddonDestination(
    private val container: AppContainer,
    private val navController: NavHostController,
    private val signInReturn: MutableState<SignInReturn?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Stable across recompositions while container and navController stay the same;
        // signInReturn is not a key.
        val onSignIn = remember(container, navController) {
            AddAddonSignIn(container, navController, signInReturn)
        }
        // popBackStack returns Boolean; the trailing Unit makes the lambda () -> Unit rather than
        // () -> Boolean.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        // Installing returns to the addons panel; a request for the login route goes through the
        // sign-in handler, so the return point is recorded.
        AddAddonScreen(
            onNavigate = { route -> navController.navigateTo(route, onSignIn) },
            onInstalled = onBack,
        )
    }
}
