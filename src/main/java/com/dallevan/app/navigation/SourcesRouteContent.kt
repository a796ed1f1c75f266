/*
 * Composes the sources screen with three inputs. A login handler is remembered across
 * recompositions, the back callback pops the stack, and the player callback navigates to a route
 * string it is handed.
 */
package com.dallevan.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dallevan.app.AppContainer
import com.dallevan.app.ui.sources.SourcesScreen

internal class SourcesRouteContent(
    private val container: AppContainer,
    private val navController: NavHostController,
    private val signInReturnDelegate: MutableState<SignInReturn?>,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Keyed only on container and controller; the shared sign-in return state is passed as the
        // same MutableState object, so changes to its value reach the handler without rebuilding
        // it.
        val sourcesLoginHandler = remember(container, navController) {
            SourcesLoginHandler(container, navController, signInReturnDelegate)
        }
        val onBack = remember<() -> Unit>(navController) {
            { navController.popBackStack() }
        }
        // The player takes this screen's place, so back from it returns to the title.
        val onOpenPlayer = remember<(String) -> Unit>(navController) {
            { route -> navController.navigate(route) { popUpTo(MangoRoutes.SOURCES) { inclusive = true } } }
        }
        SourcesScreen(sourcesLoginHandler, onBack, onOpenPlayer)
    }
}
