package com.dallevan.app.ui.player

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.Episode
import com.dallevan.app.data.model.Stream
import com.dallevan.app.ui.player.overlay.PlayerChoiceOption

// Registers the playback listener for the current title and detaches it when the effect leaves.
private fun DisposableEffectScope.attachPlayerListener(
    onPhase: (PlaybackPhase) -> Unit,
    onDurationKnown: (Long) -> Unit,
    player: ExoPlayer,
    episode: Episode?,
    content: Content,
    onPosition: (Long) -> Unit,
    onRelease: (Long, Long, PlaybackHealthTracker) -> Unit,
    healthTracker: PlaybackHealthTracker,
): DisposableEffectResult {
    // Episode runtime wins; fall back to the title's runtime.
    val runtimeMinutes = episode?.runtimeMinutes ?: content.runtimeMinutes
    val bridge = PlayerListenerBridge(onPhase, onDurationKnown, player, runtimeMinutes, onPosition)
    player.addListener(bridge)
    return onDispose {
        player.removeListener(bridge)
        // Reads position and duration after the listener is detached, so the release callback gets
        // the final values and no further events arrive.
        onRelease(player.currentPosition, player.duration, healthTracker)
    }
}

// Pauses playback when the host lifecycle stops.
private fun DisposableEffectScope.pauseOnStop(
    owner: LifecycleOwner,
    player: ExoPlayer,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_STOP) {
            // Only pauses; nothing resumes playback when the host starts again.
            player.pause()
        }
    }
    owner.lifecycle.addObserver(observer)
    return onDispose {
        owner.lifecycle.removeObserver(observer)
    }
}

private fun startPlayback(
    stream: Stream,
    onError: (PlaybackPhase) -> Unit,
    resumePositionMs: Long?,
    player: ExoPlayer,
) {
    val item = stream.toMediaItemOrNull()
    if (item == null) {
        onError(
            PlaybackPhase.Error(
                PlaybackErrorType.UNSUPPORTED_SOURCE,
                "This source isn't a link the player can open. Try a different source.",
            ),
        )
        return
    }
    // Zero or null starts from the default position rather than seeking to 0.
    if (resumePositionMs != null && resumePositionMs > 0L) {
        player.setMediaItem(item, resumePositionMs)
    } else {
        player.setMediaItem(item)
    }
    player.prepare()
    // Playback starts once the player is ready; prepare() must come first.
    player.playWhenReady = true
}

private fun goToNextEpisode(
    next: NextEpisode,
    onNextEpisode: (Int?, Int?) -> Unit,
) {
    onNextEpisode(next.season, next.episode)
}

private fun askPlayerChoice(
    stream: Stream,
    context: Context,
    onPlayerChoice: (Boolean, Boolean, String?, String?) -> Unit,
    currentState: PlaybackPhase,
    rememberChoice: MutableState<Boolean>,
    playerChoiceOpen: MutableState<Boolean>,
    remember: Boolean,
) {
    // Stored first, because playWith reads this flag for the same choice.
    rememberChoice.value = remember
    val url = stream.url
    // Report that no external player is available for this link.
    if (url != null && !hasExternalPlayer(context, url)) {
        // The chooser still opens afterwards, so the failed external attempt is reported before it
        // shows.
        onPlayerChoice(
            remember,
            false,
            (currentState as? PlaybackPhase.Error)?.message.takeIf { remember },
            "external",
        )
    }
    playerChoiceOpen.value = true
}

private fun playWith(
    stream: Stream,
    currentState: PlaybackPhase,
    onPlayerChoice: (PreferredPlayer) -> Unit,
    onPlayerChoiceEvent: (Boolean, Boolean, String?, String?) -> Unit,
    onScrub: (Long) -> Unit,
    player: ExoPlayer,
    launchPositionMs: Long?,
    content: Content,
    episode: Episode?,
    context: Context,
    rememberChoice: MutableState<Boolean>,
    playerChoiceOpen: MutableState<Boolean>,
    onError: (PlaybackPhase) -> Unit,
    option: PlayerChoiceOption,
) {
    // Without a URL no option does anything and the chooser stays open.
    val url = stream.url ?: return
    // The error message is reported only when the choice is being remembered; otherwise null is
    // sent.
    val errorMessage = (currentState as? PlaybackPhase.Error)?.message.takeIf { rememberChoice.value }
    when (option) {
        PlayerChoiceOption.BUILT_IN -> {
            onPlayerChoice(PreferredPlayer.BUILT_IN)
            playerChoiceOpen.value = false
            if (rememberChoice.value) startPlayback(stream, onError, launchPositionMs, player)
        }
        PlayerChoiceOption.VLC -> {
            onPlayerChoiceEvent(rememberChoice.value, true, errorMessage, "vlc")
            onPlayerChoice(PreferredPlayer.VLC)
            playerChoiceOpen.value = false
            // Prefer the live position, then the launch position, then the start.
            val resume = player.currentPosition.takeIf { it > 0L } ?: launchPositionMs
            onScrub(resume ?: 0L)
        }
        PlayerChoiceOption.EXTERNAL -> {
            // A film gives just its title; an episode appends a code, e.g. "Show S2E5".
            val title = listOfNotNull(
                content.title,
                episode?.let { "S${it.seasonNumber}E${it.episodeNumber}" },
            ).joinToString(" ")
            // Pause first so the built-in player doesn't keep playing behind the external app.
            player.pause()
            val launched = openInExternalPlayer(context, url, title)
            onPlayerChoiceEvent(rememberChoice.value, launched, errorMessage, "external")
            // The chooser stays open when no app accepted the link, so another option can be
            // picked.
            if (launched) playerChoiceOpen.value = false
        }
    }
}

internal fun bumpInteraction(interactionCount: MutableIntState) {
    interactionCount.intValue = interactionCount.intValue + 1
}

internal fun onFocusZoneChanged(
    focusZone: MutableState<PlayerFocusZone>,
    interactionCount: MutableIntState,
    zone: PlayerFocusZone,
) {
    focusZone.value = zone
    bumpInteraction(interactionCount)
}

private fun pushOverlay(
    overlays: MutableState<List<PlayerOverlay>>,
    interactionCount: MutableIntState,
    overlay: PlayerOverlay,
) {
    overlays.value = overlays.value + overlay
    bumpInteraction(interactionCount)
}

private fun popOverlay(
    overlays: MutableState<List<PlayerOverlay>>,
    interactionCount: MutableIntState,
) {
    // The last overlay is the top one; an empty stack stays empty.
    overlays.value = overlays.value.dropLast(1)
    bumpInteraction(interactionCount)
}

private fun changePlaybackSpeed(
    player: ExoPlayer,
    context: Context,
    playbackSpeed: MutableFloatState,
    interactionCount: MutableIntState,
    speed: Float,
) {
    playbackSpeed.floatValue = speed
    player.playbackParameters = PlaybackParameters(speed)
    DevicePlayerPrefs.setSpeed(context, speed)
    bumpInteraction(interactionCount)
}

// Restores focus to the last focused control, or to the fallback when that fails.
private fun focusLastControl(
    lastFocused: MutableState<FocusRequester?>,
    fallback: FocusRequester,
) {
    val last = lastFocused.value
    // requestFocus can throw when the target isn't attached; any failure falls through to the
    // fallback, and a failing fallback is ignored.
    if (last != null && runCatching { last.requestFocus() }.isSuccess) return
    runCatching { fallback.requestFocus() }
}

internal fun togglePlayPause(
    currentState: PlaybackPhase,
    player: ExoPlayer,
    playRequested: MutableState<Boolean>,
    controlsShown: MutableState<Boolean>,
    interactionCount: MutableIntState,
) {
    // Any phase other than Playing, such as an error or buffering, counts as paused and resumes
    // playback.
    val shouldPlay = currentState !is PlaybackPhase.Playing
    if (shouldPlay) {
        player.play()
    } else {
        player.pause()
    }
    // Records what was asked for, which can differ from the phase the player reports next.
    playRequested.value = shouldPlay
    controlsShown.value = true
    bumpInteraction(interactionCount)
}
