/*
 * Appends the rows of a detail page to an existing lazy list in a fixed order: the backdrop, an
 * optional continue-watching banner, the header, then either the seasons list or a "More To Watch"
 * row, and the cast row last. The caller supplies every value and callback, and this function only
 * decides which items appear.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.lazy.LazyListScope

import com.dallevan.app.data.history.ContinueWatchingEntry
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.Episode
import com.dallevan.app.data.model.Season
import com.dallevan.app.data.recommend.Feedback

/**
 * The function is inline, so its lambda parameters must be noinline. They are handed as values to
 * composables inside item blocks rather than called here.
 */
internal inline fun LazyListScope.mobileDetailLazyList(
    compact: Boolean,
    content: Content,
    items: List<Content>,
    showSeasons: Boolean,
    progress: Float,
    title: String,
    entry: ContinueWatchingEntry?,
    noinline onPlay: (Int, Int) -> Unit,
    startEpisode: Episode?,
    watched: Boolean,
    noinline onBack: () -> Unit,
    noinline onShare: () -> Unit,
    noinline onWatchlist: () -> Unit,
    downloaded: Boolean,
    subtitle: String?,
    noinline onDownload: (Episode) -> Unit,
    liked: Boolean,
    feedback: Feedback?,
    noinline onFeedback: (Feedback?) -> Unit,
    watchedEpisodes: Set<String>,
    noinline onSetEpisodeWatched: (Episode, Boolean) -> Unit,
    noinline onSetSeasonWatched: (Season, Boolean) -> Unit,
    downloadedEpisodes: Set<String>,
    noinline onSelectSeason: (Content) -> Unit,
) {
    item {
        MobileDetailContentBackdrop(compact = compact, content = content)
    }
    // The banner is added only when progress is positive; 0 or any negative value leaves it out.
    if (progress > 0f) {
        item {
            ContinueWatchingBanner(title = title, progress = progress)
        }
    }
    item {
        MobileDetailHeader(
            content = content,
            entry = entry,
            onPlay = onPlay,
            startEpisode = startEpisode,
            watched = watched,
            onBack = onBack,
            onShare = onShare,
            onWatchlist = onWatchlist,
            downloaded = downloaded,
            subtitle = subtitle,
            onDownload = onDownload,
            liked = liked,
            feedback = feedback,
            onFeedback = onFeedback,
            compact = compact,
        )
    }
    // Seasons and the "More To Watch" row exclude each other. When showSeasons is false and items
    // is empty, neither one appears.
    if (showSeasons) {
        item {
            MobileDetailSeasonsItem(
                content = content,
                startEpisode = startEpisode,
                watchedEpisodes = watchedEpisodes,
                onSetEpisodeWatched = onSetEpisodeWatched,
                onSetSeasonWatched = onSetSeasonWatched,
                downloadedEpisodes = downloadedEpisodes,
                onDownload = onDownload,
                onPlay = onPlay,
            )
        }
    } else if (items.isNotEmpty()) {
        item {
            MobileRow(title = "More To Watch", items = items, onSelectItem = onSelectSeason)
        }
    }
    // The cast row is always added. When content.cast is empty it is an empty LazyRow.
    item {
        CastMemberItem(cast = content.cast)
    }
}
