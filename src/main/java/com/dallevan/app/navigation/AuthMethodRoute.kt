/*
 * Renders the sign-in method choice for one back-stack entry. It reads the entry's intent argument
 * and wires the QR and password buttons to the matching auth route, passing the same intent along.
 */
package com.dallevan.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dallevan.app.ui.auth.AuthMethodScreen

internal class AuthMethodRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing argument falls back to "login", so the screen never gets a null intent.
        val intent = backStackEntry.arguments?.getString("intent") ?: "login"
        val onQr = remember<() -> Unit>(navController, intent) {
            { navController.navigate(MangoRoutes.authQr(intent)) }
        }
        val onPassword = remember<() -> Unit>(navController, intent) {
            { navController.navigate(MangoRoutes.authPassword(intent)) }
        }
        AuthMethodScreen(intent, onQr, onPassword)
    }
}
