/*
 * Builds the first auth screen with callbacks for login, registration and guest browsing. Guest
 * browsing is offered only while the shared sign-in return state holds no target. Login and
 * register both go to the password route and differ only in the intent string passed along.
 */
package com.dallevan.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dallevan.app.AppContainer
import com.dallevan.app.ui.auth.AuthStartScreen

import kotlinx.coroutines.launch

internal class AuthStartRoute(
    private val container: AppContainer,
    private val navController: NavHostController,
    private val signInReturnDelegate: MutableState<SignInReturn?>,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val scope = rememberCoroutineScope()
        // Guest browsing is only offered when no sign-in return target is pending
        val browseAsGuest: (() -> Unit)? = if (signInReturnDelegate.value == null) {
            remember<() -> Unit>(scope, container, navController) {
                {
                    // rememberCoroutineScope ties this launch to the composition, so the
                    // guest-mode work is cancelled if this screen leaves it.
                    scope.launch { enterGuestMode(container, navController) }
                }
            }
        } else {
            null
        }
        // Keyed only on the controller, since the intent here is a fixed literal rather than a
        // route argument.
        val onLogin = remember<() -> Unit>(navController) {
            { navController.navigate(MangoRoutes.authPassword("login")) }
        }
        val onRegister = remember<() -> Unit>(navController) {
            { navController.navigate(MangoRoutes.authPassword("register")) }
        }
        AuthStartScreen(onLogin, onRegister, browseAsGuest)
    }
}
