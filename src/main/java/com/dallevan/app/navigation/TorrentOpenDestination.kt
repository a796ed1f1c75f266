/*
 * Hosts the screen for an incoming torrent: backing out empties IncomingTorrentInbox and pops this
 * entry, while consuming the torrent opens the player route the screen supplies.
 */
package com.dallevan.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dallevan.app.data.torrent.platform.IncomingTorrentInbox
import com.dallevan.app.ui.torrent.TorrentOpenScreen

internal class TorrentOpenDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        TorrentOpenScreen(
            onBack = remember(navController) {
                {
                    // Empties the inbox before leaving, so the dismissed torrent is not left
                    // waiting there.
                    IncomingTorrentInbox.clear()
                    navController.popBackStack()
                }
            },
            onConsumed = remember(navController) {
                { playerRoute: String ->
                    navController.navigate(playerRoute) {
                        // Removes torrent/open and everything above it from the back stack, so
                        // going back from the player skips this screen.
                        popUpTo("torrent/open") { inclusive = true }
                    }
                }
            },
        )
    }
}
