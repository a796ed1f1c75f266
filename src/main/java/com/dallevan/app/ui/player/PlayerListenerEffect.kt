/*
 * Packs the arguments of attachPlayerListener into the DisposableEffectScope-to-result lambda that
 * DisposableEffect accepts. Whatever attachPlayerListener returns is the object Compose disposes
 * later. Here the episode is non-null, while onEpisodeEnded accepts a nullable one.
 */
package com.dallevan.app.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.media3.exoplayer.ExoPlayer
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.Episode

internal class PlayerListenerEffect(
    val onError: (PlaybackErrorContext) -> Unit,
    val onStateChanged: (PlaybackPhase) -> Unit,
    val exoPlayer: ExoPlayer,
    val episode: Episode,
    val content: Content,
    val onEpisodeEnded: (Episode?) -> Unit,
    val onReportProgress: (Long, Long, Boolean) -> Unit,
    val healthTracker: PlaybackHealthTracker
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // The effect scope comes last, after the eight captured values.
        return attachPlayerListener(onError, onStateChanged, exoPlayer, episode, content, onEpisodeEnded, onReportProgress, healthTracker, scope)
    }
}
