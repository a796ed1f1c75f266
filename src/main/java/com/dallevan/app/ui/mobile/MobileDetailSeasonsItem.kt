/*
 * Adapts a show's seasons to SeasonsList and preselects the season of the start episode, or none
 * when startEpisode is null. Episode taps become season and episode numbers: a tap on season 2,
 * episode 5 calls onPlay(2, 5).
 */
package com.dallevan.app.ui.mobile

import androidx.compose.runtime.Composable

import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.Episode
import com.dallevan.app.data.model.Season

@Composable
internal fun MobileDetailSeasonsItem(
    content: Content,
    startEpisode: Episode?,
    watchedEpisodes: Set<String>,
    onSetEpisodeWatched: (Episode, Boolean) -> Unit,
    onSetSeasonWatched: (Season, Boolean) -> Unit,
    downloadedEpisodes: Set<String>,
    onDownload: (Episode) -> Unit,
    onPlay: (Int, Int) -> Unit,
) {
    SeasonsList(
        content = content,
        selectedSeason = startEpisode?.seasonNumber,
        watchedEpisodes = watchedEpisodes,
        onSetEpisodeWatched = onSetEpisodeWatched,
        onSetSeasonWatched = onSetSeasonWatched,
        downloadedEpisodes = downloadedEpisodes,
        onDownload = onDownload,
        onPlayEpisode = { ep -> onPlay(ep.seasonNumber, ep.episodeNumber) },
    )
}
