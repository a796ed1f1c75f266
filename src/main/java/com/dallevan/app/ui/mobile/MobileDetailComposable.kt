package com.dallevan.app.ui.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.dallevan.app.data.history.ContinueWatchingEntry
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.Episode
import com.dallevan.app.data.model.Season
import com.dallevan.app.data.recommend.Feedback
import com.dallevan.app.ui.theme.mangoBackground

/** Mobile movie / show detail page. */
@Composable
internal fun MobileDetailContent(
    content: Content,
    items: List<Content>,
    showSeasons: Boolean,
    onBack: () -> Unit,
    onShare: () -> Unit,
    feedback: Feedback?,
    liked: Boolean,
    onFeedback: (Feedback?) -> Unit,
    entry: ContinueWatchingEntry?,
    watchedEpisodes: Set<String>,
    onSetEpisodeWatched: (Episode, Boolean) -> Unit,
    onSetSeasonWatched: (Season, Boolean) -> Unit,
    downloadedEpisodes: Set<String>,
    onDownload: (Episode) -> Unit,
    onPlay: (Int, Int) -> Unit,
    onSelectSeason: (Content) -> Unit,
    onTrailer: () -> Unit,
    inWatchlist: Boolean,
    subtitle: String?,
    modifier: Modifier = Modifier,
) {
    // Without a continue-watching entry there is no start episode. The title, download state and
    // selected season then use their defaults.
    val startEpisode = entry?.let { MobileDetailStart.startEpisode(content, it) }
    // Movies always show the bare title. Shows add the episode label only when a start episode was
    // found.
    val title = when {
        content.type == "movie" -> content.title
        startEpisode != null -> "${content.title} — ${startEpisode.episodeLabel}"
        else -> content.title
    }
    // An entry with neither a season number nor an episode number counts as watched.
    val watched = entry != null && entry.seasonNumber == null && entry.episodeNumber == null
    // A duration of zero or less skips the division and gives 0 progress. Otherwise the ratio is
    // clamped to 0..1.
    val progress = if (entry != null && entry.durationSeconds > 0) {
        (entry.positionSeconds / entry.durationSeconds).toFloat().coerceIn(0f, 1f)
    } else 0f
    // This is true only if downloadedEpisodes holds the key downloadId builds from this id, season
    // and episode. With no start episode it is false.
    val downloaded = startEpisode != null && downloadId(
        content.id,
        startEpisode.seasonNumber,
        startEpisode.episodeNumber,
    ) in downloadedEpisodes
    val compact = false

    LazyColumn(
        modifier = modifier.fillMaxSize().background(mangoBackground),
    ) {
        mobileDetailLazyList(
            compact = compact,
            content = content,
            items = items,
            showSeasons = showSeasons,
            progress = progress,
            title = title,
            entry = entry,
            onPlay = onPlay,
            startEpisode = startEpisode,
            watched = watched,
            onBack = onBack,
            onShare = onShare,
            onWatchlist = onTrailer,
            downloaded = downloaded,
            subtitle = subtitle,
            onDownload = onDownload,
            liked = liked,
            feedback = feedback,
            onFeedback = onFeedback,
            watchedEpisodes = watchedEpisodes,
            onSetEpisodeWatched = onSetEpisodeWatched,
            onSetSeasonWatched = onSetSeasonWatched,
            downloadedEpisodes = downloadedEpisodes,
            onSelectSeason = onSelectSeason,
        )
    }
}
