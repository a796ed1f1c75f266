/*
 * Builds the mobile detail screen as one vertical lazy list: a backdrop, the main info block, then
 * seasons, cast and similar titles when there is data for them. The resume target and the play
 * label are worked out on each composition and given to both the info block and the seasons list,
 * so both point at the same episode. Every user action is passed straight through as a callback,
 * and the composable keeps no state of its own.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.dallevan.app.data.history.ContinueWatchingEntry
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.ContentType
import com.dallevan.app.data.model.Episode
import com.dallevan.app.data.model.Season
import com.dallevan.app.data.recommend.Feedback
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.mangoBackground

/** Mobile movie / show detail page. */
@Composable
internal fun MobileDetailContent(
    content: Content,
    similar: List<Content>,
    inMyList: Boolean,
    onToggleMyList: () -> Unit,
    onToggleWatched: () -> Unit,
    feedback: Feedback?,
    hasPlus: Boolean,
    onFeedback: (Feedback) -> Unit,
    entry: ContinueWatchingEntry?,
    watchedEpisodes: Set<String>,
    onEpisodeWatched: (Episode, Boolean) -> Unit,
    onSeasonWatched: (Season, Boolean) -> Unit,
    downloadedKeys: Set<String>,
    onDownload: (Episode?) -> Unit,
    onEpisodePlay: (Int?, Int?) -> Unit,
    onSimilarTap: (Content) -> Unit,
    onTrailer: () -> Unit,
    hasTrailer: Boolean,
    releaseDate: String?,
    modifier: Modifier = Modifier,
) {
    val isShow = content.type == ContentType.TV_SHOW
    // The episode to resume, else a show's first episode; a movie has none.
    val startEpisode = entry?.let { MobileDetailStart.startEpisode(content, it) }
        ?: if (isShow) content.seasons.firstOrNull()?.episodes?.firstOrNull() else null
    // With an entry, a movie gets plain "Resume". A show gets the labelled form whenever any of
    // its seasons holds an episode, because startEpisode then falls back to that first episode.
    val playText = when {
        entry == null -> "Play"
        isShow && startEpisode != null -> "Resume ${startEpisode.episodeLabel}"
        else -> "Resume"
    }
    val pad = MangoDimens.screenPaddingHorizontal

    LazyColumn(
        modifier = modifier.fillMaxSize().background(mangoBackground),
    ) {
        item { MobileDetailContentBackdrop(compact = MobileMetrics.isCompact, content = content) }
        item {
            // The result of MobileDetailItemContent is invoked with the item scope as `this`. Its
            // arguments are positional, so their order must match its parameter list.
            MobileDetailItemContent(
                pad, content, releaseDate, entry, onEpisodePlay, startEpisode, inMyList, onToggleMyList,
                onToggleWatched, onTrailer, hasTrailer, playText, onDownload, hasPlus, feedback, onFeedback,
            )(this)
        }
        // Seasons appear only for shows with at least one season. Callbacks whose parameters are
        // nullable, such as onDownload and onEpisodePlay, are accepted where non-null parameter
        // types are expected.
        if (isShow && content.seasons.isNotEmpty()) {
            item {
                MobileDetailSeasonsItem(
                    content = content,
                    startEpisode = startEpisode,
                    watchedEpisodes = watchedEpisodes,
                    onSetEpisodeWatched = onEpisodeWatched,
                    onSetSeasonWatched = onSeasonWatched,
                    downloadedEpisodes = downloadedKeys,
                    onDownload = onDownload,
                    onPlay = onEpisodePlay,
                )
            }
        }
        if (content.cast.isNotEmpty()) item { CastRow(pad, content) }
        if (similar.isNotEmpty()) item { SimilarSection(pad, similar, onSimilarTap) }
    }
}
