/*
 * Decides how a stream reaches the player composable. A stream that already has a link passes
 * straight through. A torrent-only stream is started by the torrent engine in an effect keyed on
 * the stream id and a retry count, and the outcome is held in state. No outcome yet shows the
 * loading cover, a failure shows the error screen, and success plays the engine's URL. While the
 * player reports loading, a peers label sits over a local torrent stream.
 */
package com.dallevan.app.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dallevan.app.App
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.Episode
import com.dallevan.app.data.model.Stream
import com.dallevan.app.data.provider.attempt
import com.dallevan.app.data.torrent.isLocalTorrentUrl
import com.dallevan.app.data.torrent.platform.IncomingTorrentInbox
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.dallevan.app.ui.components.FullScreenErrorState
import com.dallevan.app.ui.theme.textPrimary

/**
 * Hands [content] the stream to play: one with a link as it is; a torrent-only one once the
 * torrent engine has started it, as a stream of the engine's local URL. A cover shows while the
 * engine starts, and a failure offers another try or another source.
 */
@Composable
fun TorrentSourceHost(
    content: Content,
    episode: Episode?,
    current: Stream,
    currentSeason: Int?,
    currentEpisode: Int?,
    onChangeSource: () -> Unit,
    playerLoading: Boolean,
    player: @Composable (Stream) -> Unit,
) {
    if (current.url != null) {
        player(current)
        // The peers label appears only for a local torrent link, not for any other linked stream
        // that is loading.
        if (playerLoading && isLocalTorrentUrl(current.url)) PeersLabel()
        return
    }
    val context = LocalContext.current
    val engine = (context.applicationContext as App).container.torrentEngine
    // Both states are keyed on the stream id, so a different stream starts from zero tries and no
    // result.
    var tries by remember(current.id) { mutableIntStateOf(0) }
    var started by remember(current.id) { mutableStateOf<Result<Stream>?>(null) }
    // The effect reruns when the stream changes or tries is incremented, which is how Retry starts
    // the engine again.
    LaunchedEffect(current.id, tries) {
        // Clearing first makes a retry show the loading cover, not the previous error.
        started = null
        started = attempt {
            // The torrent another app handed over is started from its magnet link or its file.
            val incoming = IncomingTorrentInbox.pending.value?.takeIf { current.id == IncomingTorrentInbox.STREAM_ID }
            // The whole file is read into memory off the main thread; it is null when there is no
            // file URI or the resolver cannot open it.
            val file = incoming?.fileUri?.let { uri -> withContext(Dispatchers.IO) { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } } }
            // The engine's returned URL becomes the stream's url, and every other stream field is
            // kept.
            current.copy(url = engine.start(current.infoHash, current.fileIdx, incoming?.text, file, currentSeason, currentEpisode))
        }
    }
    val result = started
    when {
        result == null -> PlayerLoadingScreen(content, episode, true)
        result.isFailure -> FullScreenErrorState(
            message = "The torrent could not start: " + (result.exceptionOrNull()?.message ?: "no answer from the torrent engine"),
            onRetry = { tries++ },
            secondaryLabel = "Choose a Different Source",
            onSecondary = onChangeSource,
        )
        else -> Box {
            // Only success is left at this branch, so getOrThrow returns the started stream.
            player(result.getOrThrow())
            if (playerLoading) PeersLabel()
        }
    }
}

/** While a torrent's stream fills. */
@Composable
private fun PeersLabel() {
    // The label sits at the bottom centre, padded away from the screen edge, over the player.
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.BottomCenter) {
        Text(
            "Fetching from peers…",
            color = textPrimary,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(50)).padding(horizontal = 14.dp, vertical = 6.dp),
        )
    }
}
