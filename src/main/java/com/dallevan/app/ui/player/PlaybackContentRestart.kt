/*
 * Stores every argument of restartPlaybackContent so it can be called later as a (Composer, Int)
 * lambda, the form Compose uses to re-run a composable. Calling it passes the stored values in
 * declared order, then the composer and change flags it receives. Because nothing is recomputed, a
 * re-run sees exactly the content, selections and callbacks that were captured.
 */
package com.dallevan.app.ui.player

import androidx.compose.runtime.Composer
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.Episode
import com.dallevan.app.data.model.PlayerPreferences
import com.dallevan.app.data.model.Stream

internal class PlaybackContentRestart(
    val content: Content,
    val episode: Episode?,
    val stream: Stream,
    val startPositionMs: Long?,
    val phase: PlaybackPhase,
    private val streams: List<Stream>,
    private val episodes: List<Episode>,
    private val subtitles: List<String>,
    private val preferences: PlayerPreferences,
    private val onSelectStream: (Int) -> Unit,
    private val onSelectEpisode: (Int) -> Unit,
    private val onSelectSubtitle: (Int) -> Unit,
    val onSelectAudio: (Int) -> Unit,
    val onReportProgress: (Long, Long, Boolean) -> Unit,
    val healthTracker: PlaybackHealthTracker,
    val onError: (PlaybackErrorContext) -> Unit,
    val onBack: () -> Unit,
    val onRetry: () -> Unit,
    val onPlayEpisode: (Int, Int) -> Unit,
    val onRecordExternalPlayer: (Boolean, Boolean, String?, String) -> Unit,
    val onMenuSelected: (VlcMenu?) -> Unit,
    val autoPlay: Boolean,
    val onSelectSpeed: (Int) -> Unit,
    val selectedStreamIndex: Int,
    val selectedEpisodeIndex: Int,
    val selectedSubtitleIndex: Int
) : Function2<Composer, Int, Unit> {
    /**
     * composer and changed are passed straight to restartPlaybackContent; this class never reads
     * them.
     */
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // The order must match restartPlaybackContent's parameters. Several neighbouring arguments
        // share a type, such as the three Int indices and the (Int) -> Unit selectors, so a swap
        // would still compile but send selections to the wrong handler.
        restartPlaybackContent(content, episode, stream, startPositionMs, phase, streams, episodes, subtitles, preferences, onSelectStream, onSelectEpisode, onSelectSubtitle, onSelectAudio, onReportProgress, healthTracker, onError, onBack, onRetry, onPlayEpisode, onRecordExternalPlayer, onMenuSelected, autoPlay, onSelectSpeed, selectedStreamIndex, selectedEpisodeIndex, selectedSubtitleIndex, composer, changed)
    }
}
