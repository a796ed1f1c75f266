/*
 * Collects the phase, the ExoPlayer, the two play/pause flash states and the interaction tick so
 * that togglePlayPause can run as a no-argument callback.
 */
package com.dallevan.app.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class PlaybackTogglePlayPause(
    private val phase: PlaybackPhase,
    private val exoPlayer: ExoPlayer,
    private val playPauseFlashIsPlayingDelegate: MutableState<Boolean>,
    private val playPauseFlashVisibleDelegate: MutableState<Boolean>,
    private val interactionTickDelegate: MutableIntState
) : Function0<Unit> {
    /**
     * The phase is fixed when the instance is built, so a later phase change takes effect only
     * through a new instance.
     */
    override fun invoke() {
        togglePlayPause(
            phase,
            exoPlayer,
            playPauseFlashIsPlayingDelegate,
            playPauseFlashVisibleDelegate,
            interactionTickDelegate
        )
    }
}
