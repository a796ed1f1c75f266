/*
 * Cleans up a player when its Compose effect is disposed. It detaches the listener, saves the
 * final position, finishes health tracking and releases the player.
 */
package com.dallevan.app.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerListenerDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: PlayerListenerBridge,
    private val onReportProgress: (Long, Long, Boolean) -> Unit,
    private val health: PlaybackHealthTracker
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
        // Skips the save when the duration is unknown or zero, as it is before media is prepared.
        if (exoPlayer.duration > 0) {
            onReportProgress(exoPlayer.currentPosition, exoPlayer.duration, false)
        }
        health.finish()
        // Release runs last because the steps above still read position and duration from the
        // player.
        exoPlayer.release()
    }
}
