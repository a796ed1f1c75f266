/*
 * Hosts the whole Compose UI and turns torrents handed over by other apps into navigation. Each
 * incoming intent is parsed. A found torrent is placed in IncomingTorrentInbox and its route is
 * pushed into routeRequests, which MangoNavHost collects as a flow. A refused one shows a toast
 * with the reason.
 */
package com.dallevan.app

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import com.dallevan.app.data.audio.LocalUiSoundPlayer
import com.dallevan.app.data.torrent.platform.IncomingResult
import com.dallevan.app.data.torrent.platform.IncomingTorrentInbox
import com.dallevan.app.data.torrent.platform.incomingTorrentOf
import com.dallevan.app.navigation.MangoNavHost
import com.dallevan.app.navigation.Routes
import com.dallevan.app.ui.mobile.ProvideMobileMetrics
import com.dallevan.app.ui.theme.MangoTheme
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

class MainActivity : ComponentActivity() {
    /** Routes to open from outside the navigation, such as the screen of a torrent another app hands over. */
    private val routeRequests = Channel<String>(Channel.BUFFERED)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = (application as App).container
        // A recreated activity gets the same launch intent back, so handling it only on a fresh
        // start keeps one handover from being taken twice.
        if (savedInstanceState == null) takeTorrent(intent)
        setContent {
            MangoTheme {
                ProvideMobileMetrics {
                    CompositionLocalProvider(LocalUiSoundPlayer provides container.uiSoundPlayer) {
                        // receiveAsFlow gives each route to one collector only, and the channel's
                        // buffer holds a route sent during onCreate until the host starts
                        // collecting.
                        MangoNavHost(container, routeRequests.receiveAsFlow())
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        takeTorrent(intent)
    }

    /** A magnet link or .torrent file opened with the app goes to the inbox and its screen; anything else is refused. */
    private fun takeTorrent(intent: Intent) {
        when (val result = incomingTorrentOf(intent, contentResolver)) {
            is IncomingResult.Found -> {
                IncomingTorrentInbox.offer(result.torrent)
                // The inbox is filled before the route is sent, so the torrent is already there
                // when its screen is requested; trySend never suspends and its result is not
                // checked.
                routeRequests.trySend(Routes.TORRENT_OPEN)
            }
            is IncomingResult.Refused -> Toast.makeText(this, result.message, Toast.LENGTH_LONG).show()
            IncomingResult.Ignore -> Unit
        }
    }
}
