/*
 * Hosts the player destination by providing a null UI sound player to everything below it. It then
 * builds a PlayerRouteContent for this controller and entry and composes it at once.
 */
package com.dallevan.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dallevan.app.data.audio.LocalUiSoundPlayer

internal class PlayerRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // UI sounds are disabled while the player is shown
        CompositionLocalProvider(LocalUiSoundPlayer provides null) {
            // The wrapper holds no state of its own, so a new one on each recomposition carries
            // only the two references.
            PlayerRouteContent(navController, backStackEntry)()
        }
    }
}
