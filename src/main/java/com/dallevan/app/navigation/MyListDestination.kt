/*
 * Renders the my-list screen as a navigation destination and gives it one sign-in handler, used
 * both as its direct sign-in callback and for route requests passed to navigateTo.
 */
package com.dallevan.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dallevan.app.AppContainer
import com.dallevan.app.ui.mylist.MyListScreen

internal class MyListDestination(
    private val container: AppContainer,
    private val navController: NavHostController,
    private val signInReturn: MutableState<SignInReturn?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Remembered per container and controller, so both callbacks below share the same handler
        // instance across recompositions.
        val onSignIn = remember(container, navController) {
            MyListSignIn(container, navController, signInReturn)
        }
        MyListScreen(onSignIn = onSignIn, onNavigate = { route -> navController.navigateTo(route, onSignIn) })
    }
}
