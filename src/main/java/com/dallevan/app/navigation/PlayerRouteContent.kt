/*
 * Gives the player screen three navigation callbacks. The source-choice and episode callbacks read
 * the player entry's route arguments only when clicked and decode them. They then open the sources
 * route with the player entry popped off the stack. Source choice keeps the current season and
 * episode and marks the route as coming from the player. Episode choice uses the given numbers and
 * requests auto play.
 */
package com.dallevan.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dallevan.app.data.model.ContentType
import com.dallevan.app.ui.player.PlayerScreen

import java.net.URLDecoder

internal class PlayerRouteContent(
    private val navController: NavHostController,
    private val backStackEntry: NavBackStackEntry,
) {
    @Composable
    operator fun invoke() {
        val onBack = remember<() -> Unit>(navController) {
            { navController.popBackStack() }
        }
        // Returns to the source list for the current title, replacing the player
        val onChooseSource = remember<() -> Unit>(backStackEntry, navController) {
            {
                val arguments = backStackEntry.arguments
                // Arguments are URL-decoded as UTF-8, so "a%2Fb" becomes "a/b", and a missing
                // value becomes an empty string.
                val providerId = URLDecoder.decode(arguments?.getString("providerId") ?: "", "UTF-8")
                // Any type other than exactly "TV_SHOW", including a missing one, is treated as a
                // movie.
                val contentType =
                    if (arguments?.getString("type") == "TV_SHOW") ContentType.TV_SHOW else ContentType.MOVIE
                val contentId = URLDecoder.decode(arguments?.getString("id") ?: "", "UTF-8")
                // Non-numeric or negative values become null; for example "-1" gives null while
                // "3" gives 3.
                val season = arguments?.getString("season")?.toIntOrNull()?.takeIf { it >= 0 }
                val episode = arguments?.getString("episode")?.toIntOrNull()?.takeIf { it >= 0 }
                navController.navigate(
                    MangoRoutes.sources(providerId, contentType, contentId, season, episode, fromPlayer = true)
                ) {
                    // The pattern must match the player route template exactly for popUpTo to find
                    // the entry, and inclusive removes the player entry itself.
                    popUpTo("player/{providerId}/{type}/{id}/{season}/{episode}/{streamId}") {
                        inclusive = true
                    }
                }
            }
        }
        // Opens the source list for another episode of the same title, replacing the player
        val onPlayEpisode = remember<(Int, Int) -> Unit>(backStackEntry, navController) {
            { season: Int, episode: Int ->
                val arguments = backStackEntry.arguments
                val providerId = URLDecoder.decode(arguments?.getString("providerId") ?: "", "UTF-8")
                val contentType =
                    if (arguments?.getString("type") == "TV_SHOW") ContentType.TV_SHOW else ContentType.MOVIE
                val contentId = URLDecoder.decode(arguments?.getString("id") ?: "", "UTF-8")
                navController.navigate(
                    MangoRoutes.sources(providerId, contentType, contentId, season, episode, autoPlay = true)
                ) {
                    popUpTo("player/{providerId}/{type}/{id}/{season}/{episode}/{streamId}") {
                        inclusive = true
                    }
                }
            }
        }
        PlayerScreen(onBack, onChooseSource, onPlayEpisode)
    }
}
