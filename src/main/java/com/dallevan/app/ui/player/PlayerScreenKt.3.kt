package com.dallevan.app.ui.player

import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.media3.exoplayer.ExoPlayer
import com.dallevan.app.data.audio.UiSoundPlayer
import com.dallevan.app.data.model.PlayerPreferences
import com.dallevan.app.data.model.Stream
import kotlin.math.abs

// Text for the seek pill, e.g. "«« 30 seconds" or "1 min 20 s »»".
private fun seekPillText(ms: Long): String {
    // The magnitude is taken before dividing, so -80 000 ms shows as "1 min 20 s", and its
    // direction comes only from the arrows.
    val seconds = abs(ms) / 1_000L
    val body = if (seconds >= 60L) {
        "${seconds / 60L} min ${seconds % 60L} s"
    } else {
        "$seconds seconds"
    }
    // Zero counts as forward and gets the trailing arrows.
    return if (ms < 0L) "\u00ab\u00ab $body" else "$body \u00bb\u00bb"
}

// Keeps a seek target inside the media; an unknown duration only clamps at zero.
private fun ExoPlayer.clampedSeekTarget(target: Long): Long {
    val max = duration
    return if (max > 0L) target.coerceIn(0L, max) else target.coerceAtLeast(0L)
}

private fun ExoPlayer.seekByClick(
    pillText: MutableState<String>,
    interaction: MutableIntState,
    offset: Long,
) {
    // The click seeks immediately from the live position. The pill shows the requested offset, not
    // the distance actually moved after clamping.
    seekTo(clampedSeekTarget(currentPosition + offset))
    writeSeekPillText(pillText, seekPillText(offset))
    bumpInteraction(interaction)
}

private fun readHoldStart(state: MutableState<Long?>): Long? = state.value

private fun readHoldOffset(state: MutableState<Long>): Long = state.value

private fun writeHoldOffset(state: MutableState<Long>, value: Long) {
    state.value = value
}

private fun readLastHold(state: MutableState<Long>): Long = state.value

private fun writeLastHold(state: MutableState<Long>, value: Long) {
    state.value = value
}

// A held seek key moves a pending offset in 10 s steps, at most once every 250 ms;
// the player only seeks when the hold is committed.
private fun ExoPlayer.beginOrContinueHoldSeek(
    holdStart: MutableState<Long?>,
    holdOffset: MutableState<Long>,
    lastHold: MutableState<Long>,
    pillText: MutableState<String>,
    interaction: MutableIntState,
    step: Int,
    reset: Boolean,
) {
    val now = SystemClock.uptimeMillis()
    val start = readHoldStart(holdStart)
    // A new hold anchors at the current position and applies its first 10 s step at once, without
    // waiting for the 250 ms throttle.
    if (reset || start == null) {
        writeHoldStart(holdStart, currentPosition)
        writeHoldOffset(holdOffset, step * 10_000L)
        writeLastHold(lastHold, now)
    } else if (now - readLastHold(lastHold) >= 250L) {
        writeLastHold(lastHold, now)
        // The target is clamped from the hold start, and the offset is stored back as target minus
        // start, so it never points past the media. For example, with start 50 000, duration 60
        // 000, a stored offset of 10 000 and a step of 1, the target 70 000 is clamped to 60 000
        // and the offset stays at 10 000.
        val target = clampedSeekTarget(start + readHoldOffset(holdOffset) + step * 10_000L)
        writeHoldOffset(holdOffset, target - start)
    }
    // This runs even when a repeat was throttled, so every key event refreshes the pill and counts
    // as interaction.
    writeSeekPillText(pillText, seekPillText(readHoldOffset(holdOffset)))
    bumpInteraction(interaction)
}

private fun ExoPlayer.commitHoldSeek(
    holdStart: MutableState<Long?>,
    holdOffset: MutableState<Long>,
) {
    val start = readHoldStart(holdStart)
    if (start != null) {
        // A null start means no hold is pending, so committing twice, or without a hold, does
        // nothing.
        seekTo(clampedSeekTarget(start + readHoldOffset(holdOffset)))
        // Clearing the start makes the next hold key re-anchor at the new position.
        writeHoldStart(holdStart, null)
        writeHoldOffset(holdOffset, 0L)
    }
}

private fun askPlayerChoiceAutomatically(
    stream: Stream,
    context: Context,
    onPlayerChoice: Function4<Any?, Any?, Any?, Any?, Unit>,
    phase: PlaybackPhase,
    state: MutableState<Any?>,
    state1: MutableState<Any?>,
) {
    askPlayerChoice(stream, context, onPlayerChoice, phase, state, state1, true)
}

private fun onNextEpisodeClick(episode: NextEpisode, onEpisodeChange: (Int, Int) -> Unit) {
    goToNextEpisode(onEpisodeChange, episode)
}

private fun onNextEpisodeSelect(episode: NextEpisode, onEpisodeChange: (Int, Int) -> Unit) {
    goToNextEpisode(onEpisodeChange, episode)
}

private fun onEpisodePicked(
    onEpisodeChange: (Int, Int) -> Unit,
    overlays: MutableState<List<PlayerOverlay>>,
    interaction: MutableIntState,
    season: Int,
    episodeNumber: Int,
) {
    popOverlay(overlays, interaction)
    onEpisodeChange(season, episodeNumber)
}

private fun askPlayerChoiceManually(
    stream: Stream,
    context: Context,
    onPlayerChoice: Function4<Any?, Any?, Any?, Any?, Unit>,
    phase: PlaybackPhase,
    state: MutableState<Any?>,
    state1: MutableState<Any?>,
) {
    askPlayerChoice(stream, context, onPlayerChoice, phase, state, state1, false)
}

// Back closes the top overlay first, then an open sheet, and only then leaves the player.
private fun onPlayerBack(
    uiSound: UiSoundPlayer?,
    onBack: () -> Unit,
    overlays: MutableState<List<PlayerOverlay>>,
    interaction: MutableIntState,
    lastFocus: MutableState<FocusRequester>,
    requester: FocusRequester,
    sheetOpen: MutableState<Boolean>,
) {
    uiSound?.playBack()
    if (readOverlays(overlays).isNotEmpty()) {
        popOverlay(overlays, interaction)
        if (readOverlays(overlays).isEmpty()) {
            // Returning to the bare player restores focus on the transport row.
            focusLastControl(lastFocus, requester)
        }
    } else if (readSheetFlag(sheetOpen)) {
        writeSheetFlag(sheetOpen, false)
    } else {
        onBack()
    }
}

private fun readUiState(state: State<PlayerScreenUiState>): PlayerScreenUiState = state.value

private fun readPlaybackPhase(state: State<PlaybackPhase>): PlaybackPhase = state.value

private fun readAudioTracks(state: State<List<AudioTrackOption>>): List<AudioTrackOption> = state.value

private fun readSubtitleTracks(state: State<List<SubtitleTrackOption>>): List<SubtitleTrackOption> = state.value

private fun readQualities(state: State<List<QualityOption>>): List<QualityOption> = state.value

private fun readPreferences(state: State<PlayerPreferences>): PlayerPreferences = state.value

private fun writeNextEpisode(state: MutableState<NextEpisode>, episode: NextEpisode) {
    state.value = episode
}

private fun writeFocusZone(state: MutableState<PlayerFocusZone>, zone: PlayerFocusZone) {
    state.value = zone
}

private fun writeIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun writeOverlays(state: MutableState<List<PlayerOverlay>>, overlays: List<PlayerOverlay>) {
    state.value = overlays
}

private fun writeFloatState(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun writeLastFocus(state: MutableState<FocusRequester>, requester: FocusRequester) {
    state.value = requester
}

private fun writeSeekPillText(state: MutableState<String>, text: String) {
    state.value = text
}

private fun writeHoldStart(state: MutableState<Long?>, value: Long?) {
    state.value = value
}
