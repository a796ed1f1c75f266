/*
 * Plays a stream through LibVLC inside Compose and hands control back to the host through
 * callbacks. vlcEngineLoads is the gate checked before VlcPlaybackContent is shown.
 * VlcPlaybackContent owns one LibVLC instance and one MediaPlayer for as long as it stays
 * composed. It loads the media in an effect keyed on a retry counter and turns player events into
 * Compose state and host callbacks. Its side menu takes rows and actions from vlcMenuOptions
 * whenever a menu other than the top one is open, and leaving composition reports the last
 * position before freeing the player and then LibVLC.
 */
package com.dallevan.app.ui.player

import android.content.Context
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.Episode
import com.dallevan.app.data.model.PlayerPreferences
import com.dallevan.app.ui.player.overlay.PlaybackErrorOverlay
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.mangoBackgroundElevated
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary
import java.io.File
import kotlinx.coroutines.delay
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCUtil
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Whether VLC can play here: a CPU it supports and its native libraries in the app. LibVLC ends
 * the process when it cannot load them, so it is only ever built where this holds.
 */
fun vlcEngineLoads(context: Context): Boolean {
    // Without a native library directory VLC cannot be present, so the answer is false before any
    // file or CPU check runs.
    val libraries = context.applicationInfo.nativeLibraryDir?.let(::File) ?: return false
    // Both shared libraries must exist, and because of && the CPU check only runs once both files
    // are found.
    return listOf("libvlc.so", "libvlcjni.so").all { File(libraries, it).exists() } && VLCUtil.hasCompatibleCPU(context)
}

/**
 * Rates for the VLC speed menu; each label is the Float's text plus "x", so 1f shows as "1.0x" and
 * 2f as "2.0x".
 */
private val vlcSpeeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

/**
 * A source played by VLC: its video, play/pause and the time, VLC's audio, subtitle, speed and
 * episode menus, and the way back to the built-in player ([onSeekCommit] with the position).
 */
@Composable
fun VlcPlaybackContent(
    content: Content,
    episode: Episode?,
    streamUrl: String,
    startPositionMs: Long,
    prefs: PlayerPreferences,
    onProgress: (Long, Long, Boolean) -> Unit,
    health: PlaybackHealthTracker,
    onPlaybackError: (String) -> Unit,
    onPlaybackStopped: (Long, Long) -> Unit,
    onSeekCommit: (Long) -> Unit,
    onOpenExternal: () -> Boolean,
    onChangePlayer: (PreferredPlayer) -> Unit,
    nextEpisode: NextEpisode?,
    onPlayNextHandoff: (Int, Int) -> Unit,
    onChangeSource: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onBuffering: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    // Remembered so recompositions reuse one instance; the option asks VLC to cache 3000 ms of
    // network input. It is released last in onDispose, after the player built on it.
    val libVlc = remember { LibVLC(context, arrayListOf("--network-caching=3000")) }
    // Created once from the remembered LibVLC; every effect, the event listener and the video view
    // work on this one player.
    val player = remember { MediaPlayer(libVlc) }
    var playing by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Starts at the resume point so the time readout is right before VLC sends its first
    // TimeChanged event.
    var positionMs by remember { mutableLongStateOf(startPositionMs) }
    // Null when no menu is open; PLAYER is the top menu, and the other values are its submenus.
    var menu by remember { mutableStateOf<VlcMenu?>(null) }
    // Bumped by the error overlay's retry, and each change reruns the media-loading effect.
    var attempt by remember { mutableIntStateOf(0) }

    // Keyed on the remembered player, so the listener is set once and only removed when this
    // content leaves composition.
    DisposableEffect(player) {
        player.setEventListener { event ->
            when (event.type) {
                // Reaching Playing ends any buffering report, and flipping playing to true starts
                // the periodic progress loop.
                MediaPlayer.Event.Playing -> { playing = true; onBuffering(false); health.onPlaying() }
                // A pause saves progress at once, because the periodic loop stops as soon as
                // playing turns false.
                MediaPlayer.Event.Paused -> { playing = false; health.onPaused(); onProgress(player.time, player.length, false) }
                // VLC reports buffering as a percentage; anything under 100 counts as still
                // buffering, so 42.5 reports true and 100 reports false.
                MediaPlayer.Event.Buffering -> onBuffering(event.buffering < 100f)
                MediaPlayer.Event.TimeChanged -> positionMs = event.timeChanged
                MediaPlayer.Event.EndReached -> {
                    health.onEnded()
                    // The end is reported with position equal to length and the finished flag set.
                    // The next episode is handed off only when one exists and autoplay is on in
                    // prefs.
                    onProgress(player.length, player.length, true)
                    if (nextEpisode != null && prefs.autoplayNextEpisode) onPlayNextHandoff(nextEpisode.seasonNumber, nextEpisode.episodeNumber)
                }
                MediaPlayer.Event.EncounteredError -> {
                    // One fixed message feeds the overlay, the health tracker and the host alike.
                    val message = "VLC could not play this source."
                    error = message
                    health.onError(message)
                    onPlaybackError(message)
                }
            }
        }
        onDispose {
            // Progress is reported first, while time and length still describe the played media.
            // The listener is removed before stopping, so the teardown fires no callbacks, and the
            // player is released before the LibVLC it was created with.
            onPlaybackStopped(player.time, player.length)
            player.setEventListener(null)
            player.stop()
            player.detachViews()
            player.release()
            libVlc.release()
        }
    }
    LaunchedEffect(attempt) {
        // Runs on first composition and again on each retry; clearing the error removes the
        // overlay while the source reloads.
        error = null
        val media = Media(libVlc, Uri.parse(streamUrl))
        // VLC's start-time option takes seconds, so 90500 ms becomes 90.5, and a zero start adds
        // no option. Every attempt, a retry included, starts from startPositionMs rather than from
        // positionMs.
        if (startPositionMs > 0) media.addOption(":start-time=${startPositionMs / 1000.0}")
        player.media = media
        // Once set, the player holds its own reference to the media, so this release drops only
        // the local one.
        media.release()
        player.play()
    }
    // Restarts whenever playing changes. While playing is true it reports progress every 15 000
    // ms; a change to false cancels the pending delay and the loop ends.
    LaunchedEffect(playing) {
        while (playing) {
            delay(15_000)
            onProgress(player.time, player.length, false)
        }
    }
    // Back closes an open menu first and leaves the player only when no menu is open.
    BackHandler { if (menu != null) menu = null else onBack() }

    Box(modifier.fillMaxSize().background(Color.Black)) {
        // The factory runs once per view and binds VLC's video output to this layout; onDispose
        // detaches it.
        AndroidView(
            factory = { VLCVideoLayout(it).also { layout -> player.attachViews(layout, null, false, false) } },
            modifier = Modifier.fillMaxSize(),
        )
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = textPrimary) }
                // An episode adds " · S1 E3" style numbers after the title, while a movie shows
                // the title alone.
                Text(content.title + (episode?.let { " · S${it.seasonNumber} E${it.episodeNumber}" } ?: ""), color = textPrimary)
                Spacer(Modifier.weight(1f))
                IconButton(onClick = { menu = VlcMenu.PLAYER }) { Icon(Icons.Filled.Tune, "Options", tint = textPrimary) }
            }
            Spacer(Modifier.weight(1f))
            Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // The tap only asks the player to change; the icon follows the playing state set
                // by VLC's Playing and Paused events.
                IconButton(onClick = { if (playing) player.pause() else player.play() }) {
                    Icon(if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow, if (playing) "Pause" else "Play", tint = textPrimary)
                }
                // positionMs changes with each TimeChanged event, and the recomposition this
                // causes also rereads player.length for the total.
                Text("${formatTime(positionMs)} / ${formatTime(player.length)}", color = textSecondary)
            }
        }
        menu?.let { shown ->
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.CenterEnd) {
                Column(Modifier.fillMaxHeight().width(300.dp).background(mangoBackgroundElevated).padding(vertical = 12.dp)) {
                    if (shown == VlcMenu.PLAYER) {
                        // The when in vlcMenuOptions covers every VlcMenu value, so this lists the
                        // four submenus, each labelled by lowercasing its name and capitalising
                        // the first letter, e.g. SUBTITLES becomes "Subtitles".
                        VlcMenu.entries.filter { it != VlcMenu.PLAYER }.forEach { entry ->
                            TextButton(onClick = { menu = entry }) { Text(entry.name.lowercase().replaceFirstChar { it.uppercase() }, color = textPrimary) }
                        }
                        // Switching to the built-in player passes VLC's current time, so playback
                        // carries on from there.
                        TextButton(onClick = { onChangePlayer(PreferredPlayer.BUILT_IN); onSeekCommit(player.time) }) { Text("Built-in player", color = arcAccent) }
                        TextButton(onClick = { menu = null; onOpenExternal() }) { Text("Open in another app", color = textPrimary) }
                        TextButton(onClick = onChangeSource) { Text("Change source", color = textPrimary) }
                    } else {
                        // Tracks are read from the player each time an open submenu composes, so
                        // the rows show what VLC reports at that moment.
                        val (labels, selected, choose) = vlcMenuOptions(shown, player, content, onPlayNextHandoff)
                        // Any choice runs its action and then closes the whole menu.
                        val row = VlcOptionMenuItemContent(labels, { choose(it); menu = null }, selected)
                        LazyColumn { items(labels.size) { index -> row(this, index) } }
                    }
                }
            }
        }
        // While an error is stored the overlay covers everything. Retry bumps attempt, and
        // choosing other players returns to the built-in one at the last reported position.
        error?.let { message ->
            PlaybackErrorOverlay(
                message,
                onTryAgain = { attempt++ },
                onChangeSource = onChangeSource,
                onOtherPlayers = { onChangePlayer(PreferredPlayer.BUILT_IN); onSeekCommit(positionMs) },
                onBack = onBack,
            )
        }
    }
}

/** A VLC menu's labels, the chosen one, and what choosing does. */
private fun vlcMenuOptions(
    menu: VlcMenu,
    player: MediaPlayer,
    content: Content,
    onPlayEpisode: (Int, Int) -> Unit,
): Triple<List<String>, Int, (Int) -> Unit> =
    when (menu) {
        // A null track list becomes empty. The checked row is the track whose id matches the
        // current audio track, or -1 when none matches; choosing sets that track's id.
        VlcMenu.AUDIO -> player.audioTracks.orEmpty().let { tracks ->
            Triple(tracks.map { it.name }, tracks.indexOfFirst { it.id == player.audioTrack }) { i: Int -> player.setAudioTrack(tracks[i].id); Unit }
        }
        // Subtitles work the same way as audio, through VLC's spu tracks.
        VlcMenu.SUBTITLES -> player.spuTracks.orEmpty().let { tracks ->
            Triple(tracks.map { it.name }, tracks.indexOfFirst { it.id == player.spuTrack }) { i: Int -> player.setSpuTrack(tracks[i].id); Unit }
        }
        // Choosing a row sets the rate found at the same index in vlcSpeeds; -1 is passed as the
        // selected index.
        VlcMenu.SPEED -> Triple(vlcSpeeds.map { "${it}x" }, -1) { i: Int -> player.setRate(vlcSpeeds[i]) }
        // Episodes of all seasons are flattened in the order the seasons are listed, so index i
        // maps straight back to its numbers. For example, with seasons of 10 and 8 episodes, index
        // 12 is the third episode of the second season.
        VlcMenu.EPISODES -> content.seasons.flatMap { it.episodes }.let { episodes ->
            Triple(episodes.map { "S${it.seasonNumber} E${it.episodeNumber} · ${it.title}" }, -1) { i: Int ->
                onPlayEpisode(episodes[i].seasonNumber, episodes[i].episodeNumber)
            }
        }
        // The top menu is drawn by VlcPlaybackContent itself, so here it has no rows and its
        // action does nothing.
        VlcMenu.PLAYER -> Triple(emptyList(), -1) { _: Int -> }
    }
