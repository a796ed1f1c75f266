/*
 * Composable pieces of the video player overlay: the loading cover, the seek and play/pause
 * indicators, the scrim, the top bar, the bottom control bar and the next-episode prompts. Focus
 * uses requesters passed in by the caller. Each control reports when it gains focus, through
 * onFocusZone (TIMELINE or CONTROLS) and onControlFocused, so the caller can track D-pad focus and
 * return it later. The bottom bar polls the ExoPlayer for position and duration every 500 ms
 * rather than listening for player events, and all time labels come from formatTime.
 */
package com.dallevan.app.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.HighQuality
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.Episode
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.mangoSurface
import com.dallevan.app.ui.theme.progressTrack
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary
import kotlinx.coroutines.delay

/** "S1 E2 · Title" for an episode. */
private fun episodeLine(episode: Episode?): String? =
    episode?.let { "S${it.seasonNumber} E${it.episodeNumber} · ${it.title}" }

/** "1:05:09" or "4:05". */
internal fun formatTime(ms: Long): String {
    // Negative input is clamped to 0, and integer division drops the leftover milliseconds. For
    // 3,909,000 ms: total is 3909 s, so h = 1, m = 309 / 60 = 5 and s = 9, giving "1:05:09". For
    // 245,000 ms: h = 0, m = 4 and s = 5, giving "4:05".
    val total = ms.coerceAtLeast(0) / 1000
    val h = total / 3600
    val m = total % 3600 / 60
    val s = total % 60
    // The leading field is not zero-padded, so 9 s shows as "0:09" and an hour-long time shows as
    // "1:00:00".
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}

/** The cover shown while a source starts: the title, the episode and, with [showSpinner], a spinner. */
@Composable
fun PlayerLoadingScreen(content: Content, episode: Episode?, showSpinner: Boolean) {
    Column(
        Modifier.fillMaxSize().background(Color.Black).padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(content.title, color = textPrimary, style = MaterialTheme.typography.headlineSmall)
        episodeLine(episode)?.let { Text(it, color = textSecondary, style = MaterialTheme.typography.bodyMedium) }
        // Without the spinner the cover shows only the title lines, centred on black.
        if (showSpinner) {
            Spacer(Modifier.height(20.dp))
            CircularProgressIndicator(color = arcAccent, modifier = Modifier.size(40.dp))
        }
    }
}

@Composable
fun SeekIndicatorPill(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        color = textPrimary,
        style = MaterialTheme.typography.titleMedium,
        modifier = modifier.background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(50)).padding(horizontal = 18.dp, vertical = 8.dp),
    )
}

@Composable
fun PlayPauseIndicator(isPlaying: Boolean, modifier: Modifier = Modifier) {
    // The icon matches the isPlaying flag, a play arrow when it is true. The pause button further
    // down shows the opposite, the action it would take.
    Icon(
        if (isPlaying) Icons.Filled.PlayArrow else Icons.Filled.Pause,
        contentDescription = null,
        tint = textPrimary,
        modifier = modifier.size(72.dp).background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(50)).padding(12.dp),
    )
}

@Composable
fun PlayerControlsScrim(modifier: Modifier = Modifier) {
    // The three-stop gradient darkens the top and bottom edges, where the bars sit, and leaves the
    // middle of the video clear.
    Box(modifier.background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.7f), Color.Transparent, Color.Black.copy(alpha = 0.8f)))))
}

@Composable
private fun ControlButton(
    icon: ImageVector,
    description: String,
    requester: FocusRequester,
    onFocused: (FocusRequester) -> Unit,
    onClick: () -> Unit,
) {
    // Each button reports its own requester when it gains focus, so the caller can learn which
    // control was last focused.
    IconButton(
        onClick = onClick,
        modifier = Modifier.focusRequester(requester).onFocusChanged { if (it.isFocused) onFocused(requester) },
    ) {
        Icon(icon, contentDescription = description, tint = textPrimary)
    }
}

@Composable
fun PlayerTopBar(
    content: Content,
    episode: Episode?,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    backFocusRequester: FocusRequester,
    downFocusRequester: FocusRequester,
    onFocusChanged: (Boolean) -> Unit,
) {
    Row(modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // Unlike the bottom controls, the back button reports both gaining and losing focus, as a
        // Boolean.
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .focusRequester(backFocusRequester)
                .onFocusChanged { onFocusChanged(it.isFocused) },
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = textPrimary)
        }
        Column {
            Text(content.title, color = textPrimary, style = MaterialTheme.typography.titleMedium)
            episodeLine(episode)?.let { Text(it, color = textSecondary, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

/**
 * The bar under the video: the timeline with the time played and the time left (or the length),
 * then back 10 s, play/pause, forward 10 s and the menus this source has.
 */
@Composable
fun PlayerBottomControls(
    player: ExoPlayer,
    phase: PlaybackPhase,
    hasEpisodes: Boolean,
    showRemainingTime: Boolean,
    onToggleRemaining: () -> Unit,
    showSubtitles: Boolean,
    showAudio: Boolean,
    showQuality: Boolean,
    onPlayPause: () -> Unit,
    onSeek: (Long) -> Unit,
    onSubtitles: () -> Unit,
    onAudio: () -> Unit,
    onQuality: () -> Unit,
    onSettings: () -> Unit,
    onEpisodes: () -> Unit,
    onFocusZone: (PlayerFocusZone) -> Unit,
    modifier: Modifier = Modifier,
    timelineScrubbing: Boolean,
    playPauseFocusRequester: FocusRequester,
    rewindFocusRequester: FocusRequester,
    forwardFocusRequester: FocusRequester,
    subtitleFocusRequester: FocusRequester,
    audioFocusRequester: FocusRequester,
    qualityFocusRequester: FocusRequester,
    settingsFocusRequester: FocusRequester,
    episodesFocusRequester: FocusRequester,
    timelineFocusRequester: FocusRequester,
    onInteraction: () -> Unit,
    onControlFocused: (FocusRequester) -> Unit,
) {
    // The state is seeded from the player's current values, so the first frame shows the real
    // position instead of zero.
    var positionMs by remember { mutableLongStateOf(player.currentPosition) }
    var durationMs by remember { mutableLongStateOf(player.duration) }
    // Keyed on player: the loop starts over when a different player instance is passed in, and it
    // is cancelled when the bar leaves composition.
    LaunchedEffect(player) {
        while (true) {
            positionMs = player.currentPosition
            durationMs = player.duration
            delay(500)
        }
    }
    // One shared callback marks the focus zone as CONTROLS and then passes on which button took
    // focus.
    val onFocused: (FocusRequester) -> Unit = {
        onFocusZone(PlayerFocusZone.CONTROLS)
        onControlFocused(it)
    }
    Column(modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(formatTime(positionMs), color = textPrimary, style = MaterialTheme.typography.labelMedium)
            // For 30 s played of 120 s, the progress is 0.25. ExoPlayer reports an unknown
            // duration as a negative value, so any duration of zero or less shows an empty bar
            // instead of dividing by it. The colour turns to textPrimary while scrubbing.
            // focusRequester is placed before focusable so that it attaches to the focus target
            // made by focusable.
            LinearProgressIndicator(
                progress = { if (durationMs > 0) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f },
                color = if (timelineScrubbing) textPrimary else arcAccent,
                trackColor = progressTrack,
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp)
                    .focusRequester(timelineFocusRequester)
                    .onFocusChanged { if (it.isFocused) onFocusZone(PlayerFocusZone.TIMELINE) }
                    .focusable(),
            )
            // An unknown duration shows "--:--". In remaining mode, 120,000 ms minus 30,000 ms
            // shows "-1:30", and otherwise the full length is shown. Tapping the label flips
            // between the two modes through onToggleRemaining.
            Text(
                when {
                    durationMs <= 0 -> "--:--"
                    showRemainingTime -> "-" + formatTime(durationMs - positionMs)
                    else -> formatTime(durationMs)
                },
                color = textPrimary,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.clickable(onClick = onToggleRemaining),
            )
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // The offsets passed to onSeek are relative, minus or plus 10,000 ms, not absolute
            // positions.
            ControlButton(Icons.Filled.Replay10, "Back 10 seconds", rewindFocusRequester, onFocused) { onSeek(-10_000L) }
            // The icon and label name the action: Pause while the phase is Playing, Play for any
            // other phase.
            ControlButton(
                if (phase is PlaybackPhase.Playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                if (phase is PlaybackPhase.Playing) "Pause" else "Play",
                playPauseFocusRequester,
                onFocused,
                onPlayPause,
            )
            ControlButton(Icons.Filled.Forward10, "Forward 10 seconds", forwardFocusRequester, onFocused) { onSeek(10_000L) }
            // The weighted spacer pushes the menu buttons to the right end and keeps the seek and
            // play buttons on the left.
            Spacer(Modifier.weight(1f))
            // The subtitle, audio, quality and episode buttons appear only when their flags are
            // set. Settings is always shown, so the row never loses its last button.
            if (showSubtitles) ControlButton(Icons.Filled.ClosedCaption, "Subtitles", subtitleFocusRequester, onFocused, onSubtitles)
            if (showAudio) ControlButton(Icons.Filled.Audiotrack, "Audio", audioFocusRequester, onFocused, onAudio)
            if (showQuality) ControlButton(Icons.Filled.HighQuality, "Quality", qualityFocusRequester, onFocused, onQuality)
            if (hasEpisodes) ControlButton(Icons.Filled.VideoLibrary, "Episodes", episodesFocusRequester, onFocused, onEpisodes)
            // Settings is the only control that calls onInteraction, and it does so before opening
            // the menu.
            ControlButton(Icons.Filled.Settings, "Settings", settingsFocusRequester, onFocused) {
                onInteraction()
                onSettings()
            }
        }
    }
}

/** The offer of the next episode near the end of this one. */
@Composable
fun NextEpisodeOffer(next: NextEpisode, onPlay: () -> Unit, focusRequester: FocusRequester, modifier: Modifier = Modifier) {
    // The padding comes before the background, so the 24dp margin stays outside the rounded
    // surface.
    TextButton(
        onClick = onPlay,
        modifier = modifier.padding(24.dp).focusRequester(focusRequester).background(mangoSurface, RoundedCornerShape(12.dp)),
    ) {
        Icon(Icons.Filled.SkipNext, contentDescription = null, tint = textPrimary)
        Text("Next: S${next.seasonNumber} E${next.episodeNumber}", color = textPrimary)
    }
}

/** At the end of an episode, with autoplay on: the next one, to play now or dismiss. */
@Composable
fun UpNextCard(next: NextEpisode, onPlay: () -> Unit, onDismiss: () -> Unit) {
    // A dimmed full-screen layer centres the card. The two buttons only call back, so closing the
    // card is up to the caller.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)), contentAlignment = Alignment.Center) {
        Column(
            Modifier.background(mangoSurface, RoundedCornerShape(16.dp)).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Up next", color = textSecondary, style = MaterialTheme.typography.labelLarge)
            Text("S${next.seasonNumber} E${next.episodeNumber}", color = textPrimary, style = MaterialTheme.typography.headlineSmall)
            Row {
                TextButton(onClick = onPlay) { Text("Play now", color = arcAccent) }
                TextButton(onClick = onDismiss) { Text("Dismiss", color = textSecondary) }
            }
        }
    }
}
