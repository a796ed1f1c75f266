/*
 * Puts the email and password screen into the navigation graph and, after sign-in, returns the
 * user to the point stored in the shared signInReturn state.
 */
package com.dallevan.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dallevan.app.ui.auth.AuthPasswordScreen

/** The email and password form of [MangoRoutes.AUTH_PASSWORD]; signing in returns where the request came from. */
internal class AuthPasswordRoute(
    private val navController: NavHostController,
    private val signInReturn: MutableState<SignInReturn?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Without an intent argument the form opens as login.
        val intent = entry.arguments?.getString("intent") ?: "login"
        // The callbacks are remembered per controller, so recomposition hands the screen the same
        // lambdas.
        AuthPasswordScreen(
            intent = intent,
            onSignedIn = remember(navController) { { returnAfterSignIn(navController, signInReturn) } },
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
        )
    }
}

/**
 * Pops back to the screen recorded in [signInReturn] (a route pattern, already on the back stack)
 * and clears it; with none, home replaces the sign-in screens.
 */
internal fun returnAfterSignIn(navController: NavHostController, signInReturn: MutableState<SignInReturn?>) {
    // Only a Root return is honoured; any other kind is cleared and leads home.
    val target = signInReturn.value as? SignInReturn.Root
    // Cleared before navigating, so a later sign-in can't reuse a stale target.
    signInReturn.value = null
    // popBackStack returns false when the route isn't on the back stack. Home is then opened with
    // the whole graph popped, so back leaves home rather than returning to the sign-in screens.
    if (target == null || !navController.popBackStack(target.route, inclusive = false)) {
        navController.navigate(Routes.HOME) { popUpTo(navController.graph.id) { inclusive = true } }
    }
}
