package com.dallevan.app.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dallevan.app.ui.components.FullScreenErrorState
import org.videolan.libvlc.util.VLCUtil

private const val FIRST_PROGRESS_REPORT_MS = 4000L
private const val HOLD_SEEK_STEP_INTERVAL_MS = 250L
private const val HOLD_SEEK_STEP_MS = 10000L
private const val PROGRESS_REPORT_INTERVAL_MS = 15000L

@Composable
fun PlayerScreen(
    onBack: () -> Unit,
    onChangeSource: () -> Unit,
    onNextEpisode: (seasonNumber: Int, episodeNumber: Int) -> Unit,
    modifier: Modifier = Modifier,
    model: PlayerViewModel = viewModel(),
) {
    // These flows are collected only while the lifecycle is at least STARTED, so off-screen
    // updates arrive on return.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val phase by model.playbackPhase.collectAsStateWithLifecycle()
    val audioTracks by model.audioTracks.collectAsStateWithLifecycle()
    val subtitleTracks by model.subtitleTracks.collectAsStateWithLifecycle()
    val qualityOptions by model.qualityOptions.collectAsStateWithLifecycle()
    val prefs by model.preferences.collectAsStateWithLifecycle()
    val context = LocalContext.current
    Box(
        modifier
            .fillMaxSize()
            .background(Color.Black),
    ) {
        // Binding uiState to a local lets the branches smart-cast it, which a delegated property
        // does not allow.
        when (val state = uiState) {
            is PlayerScreenUiState.Loading ->
                CircularProgressIndicator(
                    color = Color.White,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(48.dp),
                )

            is PlayerScreenUiState.Switching ->
                PlayerLoadingScreen(
                    state.content,
                    state.episode,
                    true,
                )

            is PlayerScreenUiState.Error ->
                FullScreenErrorState(
                    message = state.message,
                    onRetry = model::load,
                    secondaryLabel = "Choose a Different Source",
                    onSecondary = onChangeSource,
                )

            is PlayerScreenUiState.Ready -> {
                // Set by the VLC player while it buffers, so the host keeps its loading cover up.
                var vlcBuffering by remember { mutableStateOf(false) }
                TorrentSourceHost(
                    content = state.content,
                    episode = state.episode,
                    current = state.stream,
                    currentSeason = model.currentSeason,
                    currentEpisode = model.currentEpisode,
                    onChangeSource = onChangeSource,
                    playerLoading = vlcBuffering || phase is PlaybackPhase.Buffering,
                ) { stream ->
                    val streamUrl = stream.url
                    val titleKey = model.titleKey
                    // The CPU check does not depend on the source, so it runs once and is kept
                    // across source changes.
                    val vlcSupported = remember { VLCUtil.hasCompatibleCPU(context) }
                    // The resume position is read once per source and shared by both players'
                    // starting points.
                    val lastKnownPositionMs = remember(stream.id) { model.resumePositionMs() }
                    // VLC needs a URL, a compatible CPU and VLC chosen as the player for this title.
                    val useVlc = remember(stream.id) {
                        // The preference is read once per source, so a player chosen mid-playback
                        // only takes effect when the next source loads.
                        streamUrl != null && vlcSupported &&
                            DevicePlayerPrefs.playerFor(context, titleKey) == PreferredPlayer.VLC
                    }
                    // Non-null while VLC plays this source; holds the position VLC starts at.
                    val vlcSwitch = remember(stream.id) {
                        // When VLC is chosen up front, it starts at the resume position, or at 0
                        // when there is none.
                        mutableStateOf<Long?>(
                            if (useVlc) lastKnownPositionMs ?: 0L else null,
                        )
                    }
                    // Latest known playhead, used by the built-in player when VLC hands back.
                    val livePositionMs = remember(stream.id) {
                        // Seek commits only overwrite this with positive positions; 0 or less
                        // keeps the previous value.
                        mutableStateOf<Long?>(lastKnownPositionMs)
                    }
                    // The choice is stored per title, keyed by titleKey, not per source.
                    val onPlayerChosen: (PreferredPlayer) -> Unit = { player ->
                        DevicePlayerPrefs.setTitlePlayer(context, titleKey, player)
                    }
                    val title = state.content.title
                    val subtitle = state.episode
                        ?.let { "S${it.seasonNumber}E${it.episodeNumber}" }
                    // For example, "Title S1E2" for an episode, or just the title when there is no
                    // episode.
                    val externalTitle = listOfNotNull(title, subtitle).joinToString(" ")
                    // Reading the state here makes the screen recompose when either player hands
                    // off to the other.
                    val currentVlcStart = vlcSwitch.value
                    // The attempt number is taken once per source, so both engines' trackers for
                    // this source share it.
                    val attemptSeq = remember(stream.id) { SourceAttempts.next(titleKey) }
                    // The tracker is keyed on this value, so handing between VLC and the built-in
                    // player starts a fresh tracker for the same source.
                    val engineAttempt = if (currentVlcStart != null && streamUrl != null) "vlc" else "builtin"
                    val tracker = remember(stream.id, engineAttempt) {
                        model.newHealthTracker(stream, engineAttempt, attemptSeq)
                    }
                    // Both checks are needed: a switch request without a URL still falls through
                    // to the built-in player.
                    if (currentVlcStart != null && streamUrl != null) {
                        VlcPlaybackContent(
                            content = state.content,
                            episode = state.episode,
                            streamUrl = streamUrl,
                            startPositionMs = currentVlcStart,
                            prefs = prefs,
                            onProgress = model::reportProgress,
                            health = tracker,
                            onPlaybackError = model::reportPlaybackError,
                            onPlaybackStopped = model::recordPlaybackStopped,
                            // Falls back to the built-in player at the given position.
                            onSeekCommit = { seekMs ->
                                livePositionMs.value = seekMs.takeIf { it > 0 } ?: livePositionMs.value
                                vlcSwitch.value = null
                            },
                            onOpenExternal = {
                                val opened = openInExternalPlayer(context, streamUrl, externalTitle)
                                model.recordExternalPlayer(toggle = false, opened = opened, sheet = null, slot = "external")
                                opened
                            },
                            onChangePlayer = onPlayerChosen,
                            nextEpisode = remember(state.content, state.episode) {
                                // This is recomputed only when the content or episode changes.
                                // Without an episode, nulls are passed for both numbers.
                                nextEpisodeAfter(
                                    state.content.seasons,
                                    state.episode?.seasonNumber,
                                    state.episode?.episodeNumber,
                                )
                            },
                            onPlayNextHandoff = model::vlcPlayNextHandoff,
                            onChangeSource = onChangeSource,
                            onBack = onBack,
                            onBuffering = { vlcBuffering = it },
                        )
                    } else {
                        PlaybackContent(
                            content = state.content,
                            episode = state.episode,
                            stream = stream,
                            initialPositionMs = livePositionMs.value,
                            phase = phase,
                            audioTracks = audioTracks,
                            subtitleTracks = subtitleTracks,
                            qualityOptions = qualityOptions,
                            prefs = prefs,
                            onSwitchAudio = model::selectTrack,
                            onSelectSubtitle = model::selectSubtitle,
                            onEnableSubtitle = model::enableSubtitleUrl,
                            onSelectQuality = model::selectQuality,
                            onProgress = model::reportProgress,
                            health = tracker,
                            onPlaybackError = model::reportPlaybackError,
                            onBack = onBack,
                            onChangeSource = onChangeSource,
                            onPlayNextHandoff = model::playNextHandoff,
                            onExternalPlayer = model::recordExternalPlayer,
                            // Switches this source over to VLC at the given position.
                            onSwitchToVlc = { ms ->
                                vlcSwitch.value = ms
                            },
                            vlcSupported = vlcSupported,
                            onPlayerChosen = onPlayerChosen,
                        )
                    }
                }
            }
        }
    }
}
