/*
 * Binds the ExoPlayer, the seek-indicator text state and the interaction tick to seekByClick. The
 * result is a callback that takes only a millisecond offset from a click.
 */
package com.dallevan.app.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class PlaybackSeekByClick(
    private val exoPlayer: ExoPlayer,
    private val seekIndicatorTextDelegate: MutableState<String>,
    private val interactionTickDelegate: MutableIntState
) : Function1<Long, Unit> {
    override fun invoke(deltaMs: Long) {
        seekByClick(exoPlayer, seekIndicatorTextDelegate, interactionTickDelegate, deltaMs)
    }
}
