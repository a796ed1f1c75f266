/*
 * Shows the detail page for one title by collecting a view model's state flows and routing them
 * into the shared mobile detail layout. DetailScreen picks a loading skeleton, an error screen
 * with retry, or the content branch. The content branch collects further flows (my list, feedback,
 * Plus status, resume entry, watched episodes, trailer, release date) and passes them down with
 * view model method references as callbacks. DetailContent keeps local UI state for the download
 * sheet and the Plus dialog, and works out which year to show. Private helpers build navigation
 * routes for similar titles and for episode playback.
 */
package com.dallevan.app.ui.detail

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.dallevan.app.data.history.episodeKey
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.ContentType
import com.dallevan.app.data.trailer.TrailerLauncher
import com.dallevan.app.navigation.MangoRoutes
import com.dallevan.app.ui.components.FullScreenErrorState
import com.dallevan.app.ui.components.HomeLoadingSkeleton
import com.dallevan.app.ui.components.rememberOpaqueImageRequest
import com.dallevan.app.ui.mobile.DownloadSheet
import com.dallevan.app.ui.mobile.MobileDetailContent
import com.dallevan.app.ui.plus.PlusDownloadDialog
import com.dallevan.app.ui.settings.PendingSettingsTab
import com.dallevan.app.ui.theme.mangoBackground

@Composable
fun DetailScreen(
    onNavigate: (String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: DetailViewModel = viewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so state is only gathered while the
    // screen is visible.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // The same full-size background sits behind all three states, so switching between skeleton,
    // error and content keeps one backdrop colour.
    Box(
        modifier
            .fillMaxSize()
            .background(mangoBackground),
        contentAlignment = Alignment.TopStart,
    ) {
        // Binding the delegated value to a local val lets the branches smart-cast it, which a
        // delegated property does not allow directly.
        when (val state = uiState) {
            is DetailUiState.Loading -> HomeLoadingSkeleton()
            is DetailUiState.Error -> FullScreenErrorState(
                message = state.message,
                onRetry = viewModel::load,
            )
            is DetailUiState.Success -> {
                val content = state.content
                val similar = state.similar
                val inMyList by viewModel.isInMyList().collectAsStateWithLifecycle()
                val feedback by viewModel.feedback.collectAsStateWithLifecycle()
                val hasPlus by viewModel.hasPlus.collectAsStateWithLifecycle()
                val resumeEntry by viewModel.resumeEntry.collectAsStateWithLifecycle()
                val watchedEpisodes by viewModel.watchedEpisodes.collectAsStateWithLifecycle()
                val trailerState by viewModel.trailerState.collectAsStateWithLifecycle()
                // Any state other than Found gives null here, so the trailer launch branch and
                // hasTrailer both depend on the same check.
                val foundTrailer = trailerState as? TrailerState.Found
                val releaseDateState by viewModel.releaseDateState.collectAsStateWithLifecycle()
                DetailContent(
                    content = content,
                    similar = similar,
                    onNavigate = onNavigate,
                    inMyList = inMyList,
                    onToggleMyList = viewModel::toggleMyList,
                    onToggleWatched = viewModel::toggleWatched,
                    feedback = feedback,
                    hasPlus = hasPlus,
                    onFeedback = viewModel::toggleFeedback,
                    entry = resumeEntry,
                    watchedEpisodes = watchedEpisodes,
                    onEpisodeWatched = viewModel::setEpisodeWatched,
                    onSeasonWatched = viewModel::setSeasonWatched,
                    requireAccount = viewModel::requireAccount,
                    lastStreamId = viewModel::lastStreamIdFor,
                    onTrailer = {
                        when {
                            // foundTrailer is a local val, so the smart cast to non-null holds
                            // inside the lambda; a trailer state change recomposes this branch and
                            // rebuilds the lambda with fresh values.
                            foundTrailer != null ->
                                TrailerLauncher.launch(context, foundTrailer.youtubeVideoId)

                            // Only a settled "not found" says so; anything else is still searching.
                            trailerState == TrailerState.NotFound ->
                                Toast.makeText(
                                    context,
                                    "No trailer found for this title",
                                    Toast.LENGTH_SHORT,
                                ).show()

                            else ->
                                Toast.makeText(
                                    context,
                                    "Looking for a trailer…",
                                    Toast.LENGTH_SHORT,
                                ).show()
                        }
                    },
                    hasTrailer = foundTrailer != null,
                    releaseDateState = releaseDateState,
                )
            }
        }
    }
}

/**
 * Lays out the detail body and owns the local state for downloads. A download tap first goes
 * through requireAccount, then either opens the download sheet (Plus) or the upsell dialog (no
 * Plus). Episode taps and similar-title taps are turned into routes by the helpers below.
 */
@Composable
private fun DetailContent(
    content: Content,
    similar: List<com.dallevan.app.data.model.Content>,
    onNavigate: (String) -> Unit,
    inMyList: Boolean,
    onToggleMyList: () -> Unit,
    onToggleWatched: () -> Unit,
    feedback: com.dallevan.app.data.recommend.Feedback?,
    hasPlus: Boolean,
    onFeedback: (com.dallevan.app.data.recommend.Feedback) -> Unit,
    entry: com.dallevan.app.data.history.ContinueWatchingEntry?,
    watchedEpisodes: Set<String>,
    onEpisodeWatched: (com.dallevan.app.data.model.Episode, Boolean) -> Unit,
    onSeasonWatched: (com.dallevan.app.data.model.Season, Boolean) -> Unit,
    requireAccount: (action: () -> Unit) -> Unit,
    lastStreamId: (season: Int?, episode: Int?) -> String?,
    onTrailer: () -> Unit,
    hasTrailer: Boolean,
    releaseDateState: ReleaseDateState,
    modifier: Modifier = Modifier,
) {
    // The looked-up release date wins. Fall back to the catalog year only once
    // the lookup has settled on "no date" — not while it's still in flight.
    val displayYear = when (releaseDateState) {
        is ReleaseDateState.Found -> formatReleaseDate(releaseDateState.releaseDate)
            ?: content.year?.toString()
        // For example, a Found date that formatReleaseDate cannot format and a catalog year of
        // 2019 both end up showing "2019".
        ReleaseDateState.NotFound -> content.year?.toString()
        // A null year is passed as releaseDate, so no year is shown until the lookup settles.
        ReleaseDateState.Idle, ReleaseDateState.Loading -> null
    }
    // A pending download; setting it opens the download sheet.
    var downloadRequest by remember { mutableStateOf<DownloadRequest?>(null) }
    // Episodes already queued for download.
    var downloadedKeys by remember { mutableStateOf<Set<String>>(emptySet()) }
    // Set when a user without Plus taps download; either dialog button clears it.
    var showPlusDialog by remember { mutableStateOf(false) }
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        MobileDetailContent(
            content = content,
            similar = similar,
            inMyList = inMyList,
            onToggleMyList = onToggleMyList,
            onToggleWatched = onToggleWatched,
            feedback = feedback,
            hasPlus = hasPlus,
            onFeedback = onFeedback,
            entry = entry,
            watchedEpisodes = watchedEpisodes,
            onEpisodeWatched = onEpisodeWatched,
            onSeasonWatched = onSeasonWatched,
            downloadedKeys = downloadedKeys,
            onDownload = { episode ->
                requireAccount {
                    // hasPlus is the value captured at this composition. A null episode still
                    // opens the sheet, just with no initial season or episode.
                    if (hasPlus) downloadRequest = DownloadRequest(episode)
                    else showPlusDialog = true
                }
            },
            onEpisodePlay = { season, episode ->
                content.providerId?.let {
                    // When the title has no providerId, the tap does nothing.
                    navigateToPlayback(lastStreamId, content, onNavigate, it, season, episode)
                }
            },
            onSimilarTap = { navigateToContent(onNavigate, it) },
            onTrailer = onTrailer,
            hasTrailer = hasTrailer,
            releaseDate = displayYear,
        )

        // The sheet stays composed while a request is pending; onClose clears it. For a 2019 TV
        // show the subtitle reads "2019 · Show", and with no year just "Show". The backdrop falls
        // back to the poster URL.
        downloadRequest?.let { request ->
            DownloadSheet(
                title = content.title,
                subtitle = listOfNotNull(
                    content.year?.toString(),
                    if (content.type == ContentType.TV_SHOW) "Show" else "Movie",
                ).joinToString(" · "),
                backdropUrl = content.backdropUrl ?: content.posterUrl,
                logoUrl = content.logoUrl,
                contentType = content.type,
                contentId = content.id,
                seasons = content.seasons,
                initialSeason = request.episode?.seasonNumber,
                initialEpisode = request.episode?.episodeNumber,
                onFileStarted = { s, ep ->
                    if (s != null && ep != null) {
                        // Keys are added only when both season and episode numbers are known; set
                        // union ignores repeats. The set lives only in remember, so it resets when
                        // this composable leaves composition.
                        downloadedKeys = downloadedKeys + episodeKey(s, ep)
                    }
                },
                onClose = { downloadRequest = null },
            )
        }

        // onChoose closes the dialog and marks the Plus tab through PendingSettingsTab before
        // navigating to the "settings" route.
        if (showPlusDialog) {
            PlusDownloadDialog(
                onDismiss = { showPlusDialog = false },
                onChoose = {
                    showPlusDialog = false
                    PendingSettingsTab.openPlus()
                    onNavigate("settings")
                },
            )
        }
    }
}

/**
 * Returns without navigating when providerId is null. The route carries only provider id, type and
 * id, while the full Content is stashed in PendingDetailCache just before navigation.
 */
private fun navigateToContent(
    onNavigate: (String) -> Unit,
    content: Content,
) {
    val providerId = content.providerId ?: return
    PendingDetailCache.stash(content)
    onNavigate(MangoRoutes.detail(providerId, content.type, content.id))
}

/**
 * Opens playback for an episode: straight to the player when a last-used stream
 * id is known, otherwise the sources screen.
 */
private fun navigateToPlayback(
    lastStreamId: (season: Int?, episode: Int?) -> String?,
    content: Content,
    onNavigate: (String) -> Unit,
    providerId: String,
    season: Int?,
    episode: Int?,
) {
    // With a non-null id for, say, season 1 episode 3, the player route gets that stream id. With
    // null, the sources screen opens for the same season and episode so a stream can be chosen.
    val streamId = lastStreamId(season, episode)
    onNavigate(
        if (streamId != null) {
            MangoRoutes.player(providerId, content.type, content.id, season, episode, streamId)
        } else {
            MangoRoutes.sources(providerId, content.type, content.id, season, episode)
        },
    )
}

/**
 * Draws a full-size backdrop image from imageUrl, cropped to fill its bounds, with no content
 * description because it is decorative.
 */
@Composable
private fun DetailBackdrop(
    imageUrl: String,
    modifier: Modifier = Modifier,
) {
    val backdropRequest = rememberOpaqueImageRequest(imageUrl)
    AsyncImage(
        model = backdropRequest,
        contentDescription = null,
        modifier = modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
    )
}
