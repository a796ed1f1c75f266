/*
 * Keeps every argument the player controls took, so they can be composed again from just a
 * Composer and flags.
 */
package com.dallevan.app.ui.player

import androidx.compose.runtime.Composer

// Restarts the player controls composition with the captured arguments.
class VlcPlayerControlsRestart(
    val title: String,
    val isPlaying: Boolean,
    val positionMs: Long,
    val durationMs: Long,
    val playbackSpeed: Float?,
    val subtitle: String,
    val isBuffering: Boolean,
    val hasNextEpisode: Boolean,
    val showSettings: Boolean,
    val onPlayPause: Function0<*>,
    val onBack: Function0<*>,
    val onSeek: Function1<*, *>,
    val onSpeedChange: Function1<*, *>,
    val onAudioTrackSelect: Function1<*, *>,
    val onNextEpisode: Function0<*>,
    val onSubtitleSelect: Function1<*, *>,
    val onInteraction: Function1<*, *>,
    val changed: Int,
    val changed1: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, flags: Int) {
        // Fields go out in declaration order, then this call's composer and flags, and changed and
        // changed1 pass through as they are. Several fields share a type, so a change in order
        // would go unnoticed.
        restartVlcPlayerControls(
            title, isPlaying, positionMs, durationMs, playbackSpeed, subtitle, isBuffering, hasNextEpisode,
            showSettings, onPlayPause, onBack, onSeek, onSpeedChange, onAudioTrackSelect, onNextEpisode,
            onSubtitleSelect, onInteraction, changed, changed1, composer, flags
        )
    }
}
