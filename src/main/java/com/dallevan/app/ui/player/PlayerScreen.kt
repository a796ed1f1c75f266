/*
 * Runs one playback session for the selected title or episode: PlayerScreen reads the view model's
 * flows and chooses, for each source, between the VLC player and a built-in ExoPlayer, while
 * PlaybackContent drives ExoPlayer and its controls. Player events become PlaybackPhase values
 * sent to the view model, and each phase change restarts effects for health tracking, progress
 * reports and the next-episode offer. Key, tap and back input go through a fixed order of checks
 * that decides whether the controls, an overlay, the timeline scrubber or the player gets them.
 * The top-level functions at the end each change one of the shared states (interaction counter,
 * overlay stack, hold-seek anchor and offset), and every UI action bumps the counter so the
 * controls' hide timer starts again.
 */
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
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import com.dallevan.app.data.audio.LocalUiSoundPlayer
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.Episode
import com.dallevan.app.data.model.PlayerPreferences
import com.dallevan.app.data.model.Stream
import com.dallevan.app.data.torrent.isLocalTorrentUrl
import com.dallevan.app.ui.player.overlay.AdvancedSettingsPanel
import com.dallevan.app.ui.player.overlay.AudioInfoPanel
import com.dallevan.app.ui.player.overlay.AudioTrackMenu
import com.dallevan.app.ui.player.overlay.EpisodePanel
import com.dallevan.app.ui.player.overlay.PlaybackErrorOverlay
import com.dallevan.app.ui.player.overlay.PlaybackSpeedMenu
import com.dallevan.app.ui.player.overlay.PlayerChoiceCard
import com.dallevan.app.ui.player.overlay.PlayerChoiceOption
import com.dallevan.app.ui.player.overlay.QualityMenu
import com.dallevan.app.ui.player.overlay.SettingsPanel
import com.dallevan.app.ui.player.overlay.SourceInfoPanel
import com.dallevan.app.ui.player.overlay.SubtitlesMenu
import kotlinx.coroutines.delay
import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer
import com.dallevan.app.data.audio.UiSoundPlayer
import kotlin.math.abs

/**
 * Playback must run this long before the first periodic progress report, so a start that fails
 * quickly reports nothing.
 */
private const val FIRST_PROGRESS_REPORT_MS = 4000L
/**
 * Smallest gap between two hold-seek steps; key repeats that arrive sooner move nothing and only
 * refresh the pill and the hide timer.
 */
private const val HOLD_SEEK_STEP_INTERVAL_MS = 250L
/**
 * Size of one hold-seek step, so a hold adds or removes ten seconds at each accepted step.
 */
private const val HOLD_SEEK_STEP_MS = 10000L
/**
 * Gap between progress reports once the first one has been sent while playing.
 */
private const val PROGRESS_REPORT_INTERVAL_MS = 15000L

/**
 * Entry point of the player screen: Loading shows a spinner, Switching shows the loading cover,
 * Error offers a retry or a different source, and Ready hands the source to TorrentSourceHost.
 * TorrentSourceHost calls the trailing lambda with the stream to play, and that lambda picks VLC
 * or the built-in player. The per-source state inside the lambda is remembered under stream.id, so
 * each new source starts from a fresh player choice, start position and health tracker.
 */
@Composable
fun PlayerScreen(
    onBack: () -> Unit,
    onChangeSource: () -> Unit,
    onNextEpisode: (seasonNumber: Int, episodeNumber: Int) -> Unit,
    modifier: Modifier = Modifier,
    model: PlayerViewModel = viewModel(),
) {
    // Each flow is collected with the lifecycle, so collection stops while the screen is below the
    // started state.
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
        // uiState is copied into state so the smart casts in each branch can read content, episode
        // and stream.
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
                // playerLoading keeps the host's loading cover up while either engine buffers:
                // vlcBuffering for VLC and the Buffering phase for the built-in player.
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
                    // titleKey is the key for the per-title player preference and the attempt
                    // counter, so choices made here carry over to other sources of the same title.
                    val titleKey = model.titleKey
                    // The engine check does not depend on the source, so it runs once and is kept
                    // across source changes. VLC is offered only where its native engine loads.
                    val vlcSupported = remember { vlcEngineLoads(context) }
                    // The resume position is read once per source and becomes the start point for
                    // whichever engine plays first.
                    val lastKnownPositionMs = remember(stream.id) { model.resumePositionMs() }
                    // VLC needs a URL, a compatible CPU and VLC chosen as the player for this title.
                    val useVlc = remember(stream.id) {
                        streamUrl != null && vlcSupported &&
                            DevicePlayerPrefs.playerFor(context, titleKey) == PreferredPlayer.VLC
                    }
                    // Non-null while VLC plays this source; holds the position VLC starts at.
                    val vlcSwitch = remember(stream.id) {
                        // The initial value decides the first engine: with VLC chosen the source
                        // starts in VLC at the resume position or 0, otherwise null starts the
                        // built-in player. Later writes from onUseVlc and onSeekCommit switch
                        // engines without changing the source.
                        mutableStateOf<Long?>(
                            if (useVlc) lastKnownPositionMs ?: 0L else null,
                        )
                    }
                    // Latest known playhead, used by the built-in player when VLC hands back.
                    val livePositionMs = remember(stream.id) {
                        // Only onSeekCommit writes this after creation, so the built-in player
                        // resumes where VLC handed back and not at the original resume position.
                        mutableStateOf<Long?>(lastKnownPositionMs)
                    }
                    // The choice is stored per title on the device, so it sets the engine for
                    // later sources of this title without switching the current one.
                    val onPlayerChosen: (PreferredPlayer) -> Unit = { player ->
                        DevicePlayerPrefs.setTitlePlayer(context, titleKey, player)
                    }
                    val title = state.content.title
                    val subtitle = state.episode
                        ?.let { "S${it.seasonNumber}E${it.episodeNumber}" }
                    // Builds the label for external players; for season 2 episode 5 of a show this
                    // gives the title followed by "S2E5", and a film gives just its title.
                    val externalTitle = listOfNotNull(title, subtitle).joinToString(" ")
                    val currentVlcStart = vlcSwitch.value
                    // Counts attempts per title; it is remembered per source, so switching engines
                    // on one source keeps the same sequence number.
                    val attemptSeq = remember(stream.id) { SourceAttempts.next(titleKey) }
                    // Matches the branch condition below exactly, so the tracker is labelled with
                    // the engine that actually plays.
                    val engineAttempt = if (currentVlcStart != null && streamUrl != null) "vlc" else "builtin"
                    // Keyed on the engine as well as the source, so a switch between VLC and the
                    // built-in player starts a new tracker for the same source.
                    val tracker = remember(stream.id, engineAttempt) {
                        model.newHealthTracker(stream, engineAttempt, attemptSeq)
                    }
                    // Only one branch is composed at a time, so switching to VLC removes
                    // PlaybackContent and its dispose step releases the ExoPlayer.
                    if (currentVlcStart != null && streamUrl != null) {
                        // VLC reports progress, errors and stops to the same view model methods as
                        // the built-in player.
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
                                nextEpisodeAfter(
                                    state.content.seasons,
                                    state.episode?.seasonNumber,
                                    state.episode?.episodeNumber,
                                )
                            },
                            onPlayNextHandoff = onNextEpisode,
                            onChangeSource = onChangeSource,
                            onBack = onBack,
                            onBuffering = { vlcBuffering = it },
                        )
                    } else {
                        // Receives livePositionMs instead of the stored resume point, so a return
                        // from VLC resumes at the position VLC handed back.
                        PlaybackContent(
                            content = state.content,
                            episode = state.episode,
                            stream = stream,
                            resumePositionMs = livePositionMs.value,
                            phase = phase,
                            audioTracks = audioTracks,
                            subtitleTracks = subtitleTracks,
                            qualityOptions = qualityOptions,
                            preferences = prefs,
                            onPhaseChanged = model::setPhase,
                            onTracksUpdated = model::updateTracks,
                            onAutoplayNextEpisodeChanged = model::setAutoplayNextEpisode,
                            onSkipIntroChanged = model::setSkipIntro,
                            onReportProgress = model::reportProgress,
                            tracker = tracker,
                            onPlayingChanged = model::onPlayingChanged,
                            onBack = onBack,
                            onSwitchSource = onChangeSource,
                            // The next episode starts from its sources, which the navigation opens.
                            onPlayEpisode = onNextEpisode,
                            onExternalPlayer = model::recordExternalPlayer,
                            // Switches this source over to VLC at the given position.
                            onUseVlc = { ms ->
                                vlcSwitch.value = ms
                            },
                            vlcEngineAvailable = vlcSupported,
                            onPreferredPlayer = onPlayerChosen,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Plays one stream in a built-in ExoPlayer and draws its overlays. It maps player events to
 * PlaybackPhase through onPhaseChanged and reacts to the phase coming back in: the tracker,
 * progress reports, the first-frame flag and the autoplay card are driven by LaunchedEffects keyed
 * on phase. The controls, overlay stack, focus zone, hold seek and flash indicators are local
 * state shared through the helper functions at the end of the document. Leaving composition
 * reports progress once more and releases the player.
 */
@Composable
private fun PlaybackContent(
    content: Content,
    episode: Episode?,
    stream: Stream,
    resumePositionMs: Long?,
    phase: PlaybackPhase,
    audioTracks: List<AudioTrackOption>,
    subtitleTracks: List<SubtitleTrackOption>,
    qualityOptions: List<QualityOption>,
    preferences: PlayerPreferences,
    onPhaseChanged: (PlaybackPhase) -> Unit,
    onTracksUpdated: (Tracks) -> Unit,
    onAutoplayNextEpisodeChanged: (Boolean) -> Unit,
    onSkipIntroChanged: (Boolean) -> Unit,
    onReportProgress: (Long, Long, Boolean) -> Unit,
    tracker: PlaybackHealthTracker,
    onPlayingChanged: (Boolean) -> Unit,
    onBack: () -> Unit,
    onSwitchSource: () -> Unit,
    onPlayEpisode: (Int, Int) -> Unit,
    onExternalPlayer: (Boolean, Boolean, String?, String) -> Unit,
    onUseVlc: (Long) -> Unit,
    vlcEngineAvailable: Boolean,
    onPreferredPlayer: (PreferredPlayer) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Remembered without keys, so one player serves this composition across sources; a new
    // stream.id loads its item into the same player through the LaunchedEffect below.
    val exoPlayer =
        remember {
            buildExoPlayer(context, preferences, isLocalTorrentUrl(stream.url))
        }
    val uiSoundPlayer = LocalUiSoundPlayer.current

    // Set at the first Playing phase and never cleared, so the loading cover shows only before the
    // first frame and later buffering shows the small spinner.
    val firstFrameReceived = remember { mutableStateOf(false) }
    LaunchedEffect(phase) {
        if (phase is PlaybackPhase.Playing) {
            firstFrameReceived.value = true
        }
    }
    // Read from device prefs once; the toggle in the bottom controls updates this state and the
    // stored value together.
    var showRemainingTime by remember { mutableStateOf(DevicePlayerPrefs.showRemaining(context)) }
    val nextEpisode =
        remember(content, episode) {
            nextEpisodeAfter(
                content.seasons,
                episode?.seasonNumber,
                episode?.episodeNumber,
            )
        }
    // Holds the episode for the Up Next card after playback ends with autoplay on; it is set back
    // to null when that card is dismissed.
    var autoPlayCountdown by remember { mutableStateOf<NextEpisode?>(null) }
    // Refreshed every second by the offerNextEpisode loop below and decides whether the
    // next-episode offer is shown.
    val autoPlayNextEpisode = remember { mutableStateOf(false) }
    // Lets a Down key press move focus onto the next-episode offer while the controls are hidden.
    val nextOfferFocusRequester = remember { FocusRequester() }

    val view = LocalView.current
    // Keeps the display awake while the player is shown and lets it sleep again when the player
    // leaves.
    DisposableEffect(view) {
        view.keepScreenOn = true
        onDispose { view.keepScreenOn = false }
    }

    // Maps player events to phases and releases the player when it leaves composition.
    DisposableEffect(exoPlayer) {
        // Only STATE_READY and the playing flag give Playing or Paused; STATE_IDLE sends no phase,
        // so the phase before it stays.
        val listener =
            object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_BUFFERING -> onPhaseChanged(PlaybackPhase.Buffering)
                        Player.STATE_ENDED -> onPhaseChanged(PlaybackPhase.Ended)
                        // Reaching READY with playWhenReady off, or with playback suppressed,
                        // gives Paused and not Playing.
                        Player.STATE_READY ->
                            onPhaseChanged(if (exoPlayer.isPlaying) PlaybackPhase.Playing else PlaybackPhase.Paused)
                    }
                }

                // The playing flag is always passed on, but it changes the phase only when the
                // player is READY, so a stall while buffering keeps the Buffering phase.
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    onPlayingChanged(isPlaying)
                    if (exoPlayer.playbackState == Player.STATE_READY) {
                        onPhaseChanged(if (isPlaying) PlaybackPhase.Playing else PlaybackPhase.Paused)
                    }
                }

                override fun onTracksChanged(tracks: Tracks) {
                    onTracksUpdated(tracks)
                }

                // Uses the exception message when there is one, otherwise its error code name, so
                // the overlay always has some text to show.
                override fun onPlayerError(error: PlaybackException) {
                    onPhaseChanged(PlaybackPhase.Error(error.message ?: error.errorCodeName))
                }
            }
        exoPlayer.addListener(listener)
        // Progress is reported first so the final position and duration are read before the
        // listener is removed and the player is released.
        onDispose {
            onReportProgress(exoPlayer.currentPosition, exoPlayer.duration, false)
            exoPlayer.removeListener(listener)
            exoPlayer.release()
        }
    }

    // The health tracker counts buffering as paused; Ended and Error close its current attempt
    // with an outcome.
    LaunchedEffect(phase) {
        when (phase) {
            is PlaybackPhase.Playing -> tracker.onPlaying()
            is PlaybackPhase.Paused -> tracker.onPaused()
            is PlaybackPhase.Buffering -> tracker.onPaused()
            is PlaybackPhase.Ended -> tracker.onEnded()
            is PlaybackPhase.Error -> tracker.onError(phase.message)
            else -> Unit
        }
    }
    // Reports progress periodically while playing, once on pause and on end.
    LaunchedEffect(phase) {
        // The effect restarts on every phase change, which cancels the reporting loop as soon as
        // playback stops being Playing.
        when (phase) {
            is PlaybackPhase.Playing -> {
                // For example, 34 s of uninterrupted playing sends reports at 4 s, 19 s and 34 s;
                // a pause at 10 s sends one report at 4 s and one for the pause.
                delay(FIRST_PROGRESS_REPORT_MS)
                while (true) {
                    onReportProgress(exoPlayer.currentPosition, exoPlayer.duration, false)
                    delay(PROGRESS_REPORT_INTERVAL_MS)
                }
            }
            is PlaybackPhase.Paused -> onReportProgress(exoPlayer.currentPosition, exoPlayer.duration, false)
            is PlaybackPhase.Ended -> onReportProgress(exoPlayer.duration, exoPlayer.duration, true)
            else -> Unit
        }
    }

    // Pauses the player when the host goes to the background; nothing here resumes it, so playback
    // stays paused on return.
    DisposableEffect(lifecycleOwner) {
        val observer =
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_PAUSE) exoPlayer.pause()
            }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Starts the stream; if the resume point is not worth offering, restarts from the beginning
    // once the duration is known.
    LaunchedEffect(stream.id) {
        // Starting at the resume position happens before the duration is known, so the check below
        // may move back to 0 once the duration is known.
        startPlayback(stream, onPhaseChanged, resumePositionMs, exoPlayer)
        // mediaItemCount is 0 when startPlayback reported an unsupported source, so there is
        // nothing to wait for.
        if (resumePositionMs != null && resumePositionMs > 0 && exoPlayer.mediaItemCount > 0) {
            var waitedMs = 0L
            // Polls every 100 ms for up to 20 s, that is at most 200 checks, until the player
            // knows the media's duration.
            while (exoPlayer.duration <= 0 && waitedMs < 20_000L) {
                delay(100)
                waitedMs += 100
            }
            // If the duration is still unknown after 20 s the player stays at the resume position.
            if (exoPlayer.duration > 0 &&
                !shouldOfferResume(resumePositionMs, exoPlayer.duration)
            ) {
                exoPlayer.seekTo(0L)
            }
        }
    }

    // Restarted on phase and next-episode changes; each pass asks offerNextEpisode from the live
    // position and duration whether the offer should show, then waits one second.
    LaunchedEffect(phase, nextEpisode) {
        while (true) {
            autoPlayNextEpisode.value =
                offerNextEpisode(
                    exoPlayer.currentPosition,
                    exoPlayer.duration,
                    nextEpisode != null,
                )
            delay(1000)
        }
    }

    // Only an Ended phase with a known next episode and autoplay turned on in the preferences
    // raises the Up Next card.
    LaunchedEffect(phase) {
        if (phase is PlaybackPhase.Ended && nextEpisode != null && preferences.autoplayNextEpisode) {
            autoPlayCountdown = nextEpisode
        }
    }

    // Other players need a URL, so without one the player-choice entries are hidden in the error
    // overlay and the advanced panel.
    val canChoosePlayer = stream.url != null
    val showPlayerChoice = remember { mutableStateOf(false) }
    // True when the choice card was opened from the error overlay; playWith then restarts the
    // built-in player and logs the error message.
    val choiceFromError = remember { mutableStateOf(false) }
    var controlsVisible by remember { mutableStateOf(false) }
    // True between the select press that revealed the controls and its release, so the same press
    // does not also press a control.
    var revealingKeyHeld by remember { mutableStateOf(false) }
    // Tracks which part of the controls has focus; the timeline zone turns Left/Right and select
    // into scrub keys.
    val focusZone = remember { mutableStateOf(PlayerFocusZone.NONE) }
    // A counter whose every change restarts the four-second hide timer, so any interaction keeps
    // the controls up.
    val interactionTick = remember { mutableIntStateOf(0) }
    var timelineScrubbing by remember { mutableStateOf(false) }
    // Leaving the timeline ends scrub mode, so returning to it needs a new select press before
    // Left/Right seek again.
    LaunchedEffect(focusZone.value) {
        if (focusZone.value != PlayerFocusZone.TIMELINE) timelineScrubbing = false
    }
    // Open overlays in order, the last one on top; Settings can open menus over itself, and
    // closing one returns to the one below.
    val overlayStack = remember { mutableStateOf<List<PlayerOverlay>>(emptyList()) }
    val currentOverlay = overlayStack.value.lastOrNull()
    // The stored speed is read once and reapplied to the player each time a stream starts.
    val playbackSpeed = remember { mutableFloatStateOf(DevicePlayerPrefs.speed(context)) }

    LaunchedEffect(stream.id) {
        exoPlayer.playbackParameters = PlaybackParameters(playbackSpeed.floatValue)
    }

    // The menu buttons show only when there is more than one option to pick from.
    val showSubtitles = subtitleTracks.size > 1
    val showAudio = audioTracks.size > 1
    // Only options that carry a track group count, so the entry shows only when at least two real
    // tracks exist.
    val showQuality = qualityOptions.count { it.trackGroup != null } > 1
    val subtitleLabel = subtitleTracks.firstOrNull { it.isSelected }?.label ?: "Off"
    // An empty track list gets a fixed explanation, while a list with no selected entry shows
    // "Auto".
    val audioLabel =
        audioTracks.firstOrNull { it.isSelected }?.label
            ?: if (audioTracks.isEmpty()) "Can't be changed for this source here" else "Auto"
    val qualityLabel = qualityOptions.firstOrNull { it.isSelected }?.label ?: "Auto"

    // Each control has its own requester so focus can return to the control last used when the
    // controls reappear.
    val rootFocusRequester = remember { FocusRequester() }
    val backFocusRequester = remember { FocusRequester() }
    val playPauseFocusRequester = remember { FocusRequester() }
    val rewindFocusRequester = remember { FocusRequester() }
    val forwardFocusRequester = remember { FocusRequester() }
    val subtitleFocusRequester = remember { FocusRequester() }
    val audioFocusRequester = remember { FocusRequester() }
    val qualityFocusRequester = remember { FocusRequester() }
    val settingsFocusRequester = remember { FocusRequester() }
    val nextEpisodeFocusRequester = remember { FocusRequester() }
    val timelineFocusRequester = remember { FocusRequester() }
    // Updated from the top bar's and bottom controls' focus callbacks; focusLastControl reads it
    // when the controls open and when the last overlay closes.
    val lastControlFocus = remember { mutableStateOf<FocusRequester?>(null) }

    // Showing the controls focuses the control last used, or play/pause; hiding them gives focus
    // back to the root so key events still reach its preview handler.
    LaunchedEffect(controlsVisible) {
        if (controlsVisible) {
            focusLastControl(lastControlFocus, playPauseFocusRequester)
        } else {
            focusZone.value = PlayerFocusZone.NONE
            // requestFocus can throw when the target is not attached yet, so the failure is
            // ignored.
            runCatching { rootFocusRequester.requestFocus() }
        }
    }

    // Hides the controls after a few seconds without interaction while no overlay is open.
    LaunchedEffect(controlsVisible, interactionTick.intValue, currentOverlay) {
        // Any interaction or overlay change restarts the four-second timer, and an open overlay
        // keeps the controls up.
        if (controlsVisible && currentOverlay == null) {
            delay(4000)
            controlsVisible = false
        }
    }

    // Seek indicator label; null hides it.
    val seekIndicatorText = remember { mutableStateOf<String?>(null) }
    // Each new label restarts the 900 ms timer, so repeated seeks keep the pill visible.
    LaunchedEffect(seekIndicatorText.value) {
        if (seekIndicatorText.value != null) {
            delay(900)
            seekIndicatorText.value = null
        }
    }

    // Play/Pause flash state, hidden again after a short time.
    val playPauseFlashVisible = remember { mutableStateOf(false) }
    // Holds the state after the toggle: true shows the play sign, false the pause sign.
    val playPauseFlashIsPlaying = remember { mutableStateOf(false) }
    LaunchedEffect(playPauseFlashVisible.value) {
        if (playPauseFlashVisible.value) {
            delay(700)
            playPauseFlashVisible.value = false
        }
    }

    // Hold-seek state: anchor position, accumulated delta and time of the last step.
    val heldSeekAnchorMs = remember { mutableStateOf<Long?>(null) }
    // Offset from the anchor that the hold would seek to; only commitHoldSeek applies it to the
    // player.
    val heldSeekDeltaMs = remember { mutableStateOf(0L) }
    val heldSeekLastStepAt = remember { mutableStateOf(0L) }

    // The root takes focus when nothing else has it, so remote keys reach onPreviewKeyEvent even
    // with the controls hidden.
    val rootModifier = Modifier
        .fillMaxSize()
        .focusRequester(rootFocusRequester)
        .focusable()

    // pointerInput is keyed on the controls and the overlay so the gesture handlers restart and
    // read their current values.
    Box(
        modifier = rootModifier
            .pointerInput(controlsVisible, currentOverlay) {
                // Double tap seeks by ten seconds on the tapped half; single tap toggles the controls.
                detectTapGestures(
                    onDoubleTap = { offset ->
                        if (currentOverlay == null) {
                            // For example, on a screen 1920 px wide a double tap at x = 900 seeks
                            // back 10 s and one at x = 1000 seeks forward 10 s.
                            val deltaMs = if (offset.x < size.width / 2.0f) -10_000L else 10_000L
                            exoPlayer.seekByClick(seekIndicatorText, interactionTick, deltaMs)
                        }
                    },
                    onTap = {
                        if (currentOverlay == null) {
                            // Hiding by tap does not bump the counter; showing does, which starts
                            // a fresh hide timer.
                            if (controlsVisible) {
                                controlsVisible = false
                            } else {
                                controlsVisible = true
                                bumpInteraction(interactionTick)
                            }
                        }
                    },
                )
            }
            .onPreviewKeyEvent { event ->
                val isSelectKey =
                    event.key == Key.DirectionCenter || event.key == Key.Enter || event.key == Key.NumPadEnter
                // Swallow the select key that revealed the controls until it is released.
                if (revealingKeyHeld && isSelectKey) {
                    // Both the press and its release are consumed, so only the next select press
                    // reaches the controls.
                    if (event.type == KeyEventType.KeyUp) revealingKeyHeld = false
                    return@onPreviewKeyEvent true
                }
                // Media keys are always consumed here, even on key up and while an overlay is
                // open, so they never reach the controls.
                if (event.key == Key.MediaPlayPause ||
                    event.key == Key.MediaPlay ||
                    event.key == Key.MediaPause
                ) {
                    // Play only toggles when paused and Pause only when playing, so a repeated
                    // Play or Pause key is ignored; Play/Pause always toggles.
                    if (event.type == KeyEventType.KeyDown) {
                        val isPlaying = phase is PlaybackPhase.Playing
                        if (event.key == Key.MediaPlayPause ||
                            (event.key == Key.MediaPlay && !isPlaying) ||
                            (event.key == Key.MediaPause && isPlaying)
                        ) {
                            togglePlayPause(
                                phase,
                                exoPlayer,
                                playPauseFlashIsPlaying,
                                playPauseFlashVisible,
                                interactionTick,
                            )
                        }
                    }
                    return@onPreviewKeyEvent true
                }
                // While the offer is up and nothing covers the video, Down moves focus to the
                // offer and does not reveal the controls.
                if (autoPlayNextEpisode.value && nextEpisode != null && autoPlayCountdown == null &&
                    !controlsVisible && currentOverlay == null &&
                    event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown
                ) {
                    runCatching { nextOfferFocusRequester.requestFocus() }
                    return@onPreviewKeyEvent true
                }
                // With an overlay open, every remaining key goes to the overlay's own handling.
                if (currentOverlay != null) {
                    return@onPreviewKeyEvent false
                }
                // While the controls are hidden, the first arrow or select press only reveals them
                // and does nothing else.
                if (!controlsVisible && event.type == KeyEventType.KeyDown &&
                    (event.key == Key.DirectionUp ||
                        event.key == Key.DirectionDown ||
                        event.key == Key.DirectionLeft ||
                        event.key == Key.DirectionRight ||
                        isSelectKey)
                ) {
                    controlsVisible = true
                    // Select also sets the held flag, so its matching key up is swallowed by the
                    // first check of this handler.
                    if (isSelectKey) revealingKeyHeld = true
                    return@onPreviewKeyEvent true
                }
                // Left/Right seek only in scrub mode on the timeline; elsewhere they move focus
                // between controls.
                val scrubbing = focusZone.value == PlayerFocusZone.TIMELINE && timelineScrubbing
                when {
                    event.key == Key.DirectionLeft || event.key == Key.DirectionRight -> {
                        // Returning false lets focus move normally to the neighbouring control.
                        if (!scrubbing) {
                            return@onPreviewKeyEvent false
                        }
                        val direction = if (event.key == Key.DirectionLeft) -1 else 1
                        when (event.type) {
                            KeyEventType.KeyDown -> {
                                // repeatCount is 0 on the first press, which resets the anchor;
                                // auto-repeat events extend the same hold.
                                exoPlayer.beginOrContinueHoldSeek(
                                    heldSeekAnchorMs,
                                    heldSeekDeltaMs,
                                    heldSeekLastStepAt,
                                    seekIndicatorText,
                                    interactionTick,
                                    direction,
                                    event.nativeKeyEvent.repeatCount == 0,
                                )
                                true
                            }
                            // Releasing the key applies the pending offset in one seek.
                            KeyEventType.KeyUp -> {
                                exoPlayer.commitHoldSeek(heldSeekAnchorMs, heldSeekDeltaMs)
                                true
                            }
                            else -> false
                        }
                    }
                    // Select on the timeline switches scrub mode on and off.
                    isSelectKey && event.type == KeyEventType.KeyDown &&
                        focusZone.value == PlayerFocusZone.TIMELINE -> {
                        timelineScrubbing = !timelineScrubbing
                        bumpInteraction(interactionTick)
                        true
                    }
                    else -> false
                }
            },
    ) {
        // The video surface sits at the bottom; later children draw above it in the order below.
        PlayerSurface(exoPlayer, Modifier.fillMaxSize())

        // The loading cover stays until the first Playing phase but gives way to the error
        // overlay.
        if (!firstFrameReceived.value && phase !is PlaybackPhase.Error) {
            PlayerLoadingScreen(content, episode, true)
        }

        // After the first frame, buffering shows only a spinner over the paused video.
        if (phase is PlaybackPhase.Buffering && firstFrameReceived.value) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(48.dp),
                color = Color.White,
            )
        }

        // Retry reloads the stream at the original resume position, not at the last played
        // position.
        if (phase is PlaybackPhase.Error) {
            PlaybackErrorOverlay(
                phase.message,
                { startPlayback(stream, onPhaseChanged, resumePositionMs, exoPlayer) },
                onSwitchSource,
                if (canChoosePlayer) {
                    {
                        // Marks the card as opened from the error so the built-in choice restarts
                        // playback and the logged event carries the message.
                        choiceFromError.value = true
                        showPlayerChoice.value = true
                    }
                } else {
                    null
                },
                onBack,
            )
        }

        // The built-in player is passed as the current choice; the external option is offered only
        // when some installed app can open the URL.
        if (showPlayerChoice.value) {
            val url = stream.url
            PlayerChoiceCard(
                url != null && hasExternalPlayer(context, url),
                PlayerChoiceOption.BUILT_IN,
                vlcEngineAvailable,
                { choice ->
                    playWith(
                        stream,
                        phase,
                        onPreferredPlayer,
                        onExternalPlayer,
                        onUseVlc,
                        exoPlayer,
                        resumePositionMs,
                        content,
                        episode,
                        context,
                        choiceFromError,
                        showPlayerChoice,
                        onPhaseChanged,
                        choice,
                    )
                },
                { showPlayerChoice.value = false },
            )
        }

        // The pill text is set by taps, the seek buttons and hold seeks, and cleared by its own
        // timer.
        seekIndicatorText.value?.let { label ->
            SeekIndicatorPill(label, Modifier.align(Alignment.Center))
        }

        // The flash shows the state after the toggle and hides after 700 ms.
        if (playPauseFlashVisible.value) {
            PlayPauseIndicator(playPauseFlashIsPlaying.value, Modifier.align(Alignment.Center))
        }

        // The overlay stack is drawn later in this box, so open menus sit above the controls.
        AnimatedVisibility(
            visible = controlsVisible,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                PlayerControlsScrim(Modifier.fillMaxSize())

                Column(modifier = Modifier.fillMaxSize()) {
                    // A focus change into the top bar marks its zone and records Back as the
                    // control to refocus later.
                    PlayerTopBar(
                        content,
                        episode,
                        onBack,
                        Modifier,
                        backFocusRequester,
                        playPauseFocusRequester,
                    ) { isFocused ->
                        if (isFocused) {
                            onFocusZoneChanged(focusZone, interactionTick, PlayerFocusZone.TOP_BAR)
                            lastControlFocus.value = backFocusRequester
                        }
                    }

                    Spacer(Modifier.weight(1f))

                    // The episode list is offered only when playing an episode and at least one
                    // season has episodes.
                    val hasEpisodes = episode != null && content.seasons.any { it.episodes.isNotEmpty() }
                    // The bottom controls get each action as a callback; each one changes the
                    // state in this function through the helpers at the end of the document.
                    PlayerBottomControls(
                        exoPlayer,
                        phase,
                        hasEpisodes,
                        showRemainingTime,
                        {
                            // The new value is written to device prefs so later sessions use the
                            // same time display.
                            showRemainingTime = !showRemainingTime
                            DevicePlayerPrefs.setShowRemaining(context, showRemainingTime)
                            bumpInteraction(interactionTick)
                        },
                        showSubtitles,
                        showAudio,
                        showQuality,
                        {
                            togglePlayPause(
                                phase,
                                exoPlayer,
                                playPauseFlashIsPlaying,
                                playPauseFlashVisible,
                                interactionTick,
                            )
                        },
                        { deltaMs: Long -> exoPlayer.seekByClick(seekIndicatorText, interactionTick, deltaMs) },
                        { pushOverlay(overlayStack, interactionTick, PlayerOverlay.SUBTITLES) },
                        { pushOverlay(overlayStack, interactionTick, PlayerOverlay.AUDIO) },
                        { pushOverlay(overlayStack, interactionTick, PlayerOverlay.QUALITY) },
                        { pushOverlay(overlayStack, interactionTick, PlayerOverlay.SETTINGS) },
                        { pushOverlay(overlayStack, interactionTick, PlayerOverlay.EPISODES) },
                        { zone: PlayerFocusZone -> onFocusZoneChanged(focusZone, interactionTick, zone) },
                        Modifier,
                        timelineScrubbing,
                        playPauseFocusRequester,
                        rewindFocusRequester,
                        forwardFocusRequester,
                        subtitleFocusRequester,
                        audioFocusRequester,
                        qualityFocusRequester,
                        settingsFocusRequester,
                        nextEpisodeFocusRequester,
                        timelineFocusRequester,
                        { bumpInteraction(interactionTick) },
                        { requester: FocusRequester -> lastControlFocus.value = requester },
                    )
                }
            }
        }

        // The offer hides while the Up Next card, an overlay or an error is shown.
        if (autoPlayNextEpisode.value) {
            val next = nextEpisode
            if (next != null && autoPlayCountdown == null && currentOverlay == null &&
                phase !is PlaybackPhase.Error
            ) {
                NextEpisodeOffer(
                    next,
                    { onPlayEpisode(next.seasonNumber, next.episodeNumber) },
                    nextOfferFocusRequester,
                    Modifier.align(Alignment.BottomEnd),
                )
            }
        }

        // Set only when the Ended phase arrives with autoplay on; dismissing it clears the state.
        autoPlayCountdown?.let { upNext ->
            UpNextCard(
                upNext,
                { onPlayEpisode(upNext.seasonNumber, upNext.episodeNumber) },
                { autoPlayCountdown = null },
            )
        }

        // Only the top entry of the stack is drawn, so menus opened from Settings replace it on
        // screen until popped.
        when (currentOverlay) {
            // Choosing a track pops one overlay, so a menu opened from Settings returns to
            // Settings.
            PlayerOverlay.SUBTITLES ->
                SubtitlesMenu(subtitleTracks, { option ->
                    selectSubtitleTrack(exoPlayer, option)
                    popOverlay(overlayStack, interactionTick)
                })
            PlayerOverlay.AUDIO ->
                AudioTrackMenu(audioTracks, { option ->
                    selectAudioTrack(exoPlayer, option)
                    popOverlay(overlayStack, interactionTick)
                })
            PlayerOverlay.QUALITY ->
                QualityMenu(qualityOptions, { option ->
                    selectQuality(exoPlayer, option)
                    popOverlay(overlayStack, interactionTick)
                })
            PlayerOverlay.SETTINGS ->
                SettingsPanel(
                    playbackSpeed.floatValue,
                    preferences,
                    onAutoplayNextEpisodeChanged,
                    showSubtitles,
                    showAudio,
                    showQuality,
                    subtitleLabel,
                    audioLabel,
                    qualityLabel,
                    { pushOverlay(overlayStack, interactionTick, PlayerOverlay.SUBTITLES) },
                    { pushOverlay(overlayStack, interactionTick, PlayerOverlay.AUDIO) },
                    { pushOverlay(overlayStack, interactionTick, PlayerOverlay.AUDIO_INFO) },
                    { pushOverlay(overlayStack, interactionTick, PlayerOverlay.QUALITY) },
                    { pushOverlay(overlayStack, interactionTick, PlayerOverlay.PLAYBACK_SPEED) },
                    { pushOverlay(overlayStack, interactionTick, PlayerOverlay.ADVANCED) },
                )
            // Shows the label of the selected audio track, or null when none is selected.
            PlayerOverlay.AUDIO_INFO ->
                AudioInfoPanel(audioTracks.firstOrNull { it.isSelected }?.label)
            // The new speed is applied to the player, kept in state and stored on the device
            // before the menu closes.
            PlayerOverlay.PLAYBACK_SPEED ->
                PlaybackSpeedMenu(playbackSpeed.floatValue, { speed: Float ->
                    changePlaybackSpeed(exoPlayer, context, playbackSpeed, interactionTick, speed)
                    popOverlay(overlayStack, interactionTick)
                })
            // The panel closes before navigation so the overlay stack is already reduced when the
            // next episode's sources open.
            PlayerOverlay.EPISODES ->
                EpisodePanel(
                    content.seasons,
                    episode?.seasonNumber,
                    episode?.episodeNumber,
                    { season: Int, episodeNumber: Int ->
                        popOverlay(overlayStack, interactionTick)
                        onPlayEpisode(season, episodeNumber)
                    },
                    Modifier,
                    { popOverlay(overlayStack, interactionTick) },
                )
            // The advanced panel's player choice opens the card without the error flag, so picking
            // the built-in player only saves the preference.
            PlayerOverlay.ADVANCED ->
                AdvancedSettingsPanel(
                    preferences.skipIntroEnabled,
                    onSkipIntroChanged,
                    { pushOverlay(overlayStack, interactionTick, PlayerOverlay.SOURCE_INFO) },
                    onSwitchSource,
                    if (canChoosePlayer) {
                        {
                            // Cleared so this card doesn't restart playback or log an error
                            // message.
                            choiceFromError.value = false
                            showPlayerChoice.value = true
                        }
                    } else {
                        null
                    },
                )
            PlayerOverlay.SOURCE_INFO ->
                SourceInfoPanel(stream, audioTracks, subtitleTracks)
            null -> Unit
        }
    }

    // Back closes the top overlay first, then the controls, and only then leaves the player.
    BackHandler {
        // The back sound plays for every back press, including the ones that only close an
        // overlay.
        uiSoundPlayer?.playBack()
        when {
            // Each press closes one overlay; when the last one closes, focus goes back to the
            // control used before.
            overlayStack.value.isNotEmpty() -> {
                popOverlay(overlayStack, interactionTick)
                if (overlayStack.value.isEmpty()) {
                    focusLastControl(lastControlFocus, playPauseFocusRequester)
                }
            }
            // With no overlay open, back hides the controls first and only leaves the player once
            // they are hidden.
            controlsVisible -> controlsVisible = false
            else -> onBack()
        }
    }
}

// Text for the seek pill, e.g. "«« 30 seconds" or "1 min 20 s »»".
private fun seekPillText(ms: Long): String {
    // Whole seconds only; for example -125_400 ms gives 125 seconds, which the next step writes as
    // 2 min 5 s.
    val seconds = abs(ms) / 1_000L
    // Under a minute the seconds stand alone, so 45_000 ms gives "45 seconds".
    val body = if (seconds >= 60L) {
        "${seconds / 60L} min ${seconds % 60L} s"
    } else {
        "$seconds seconds"
    }
    // The sign chooses the side of the arrows; zero is treated as forward.
    return if (ms < 0L) "\u00ab\u00ab $body" else "$body \u00bb\u00bb"
}

// Keeps a seek target inside the media; an unknown duration only clamps at zero.
private fun ExoPlayer.clampedSeekTarget(target: Long): Long {
    // ExoPlayer reports a non-positive duration when it doesn't know it yet, so only the lower
    // bound is applied then.
    val max = duration
    // For example, with a duration of 600_000 ms a target of 615_000 becomes 600_000 and a target
    // of -4_000 becomes 0.
    return if (max > 0L) target.coerceIn(0L, max) else target.coerceAtLeast(0L)
}

/**
 * Seeks at once by a fixed offset, clamped to the media, and shows the requested offset in the
 * pill even when clamping cut it short.
 */
private fun ExoPlayer.seekByClick(
    pillText: MutableState<String?>,
    interaction: MutableIntState,
    offset: Long,
) {
    // The target is taken from the current position, so quick repeated taps add up: two forward
    // taps from 30 s reach 50 s.
    seekTo(clampedSeekTarget(currentPosition + offset))
    pillText.value = seekPillText(offset)
    bumpInteraction(interaction)
}

// A held seek key moves a pending offset in 10 s steps, at most once every 250 ms;
// the player only seeks when the hold is committed.
private fun ExoPlayer.beginOrContinueHoldSeek(
    holdStart: MutableState<Long?>,
    holdOffset: MutableState<Long>,
    lastHold: MutableState<Long>,
    pillText: MutableState<String?>,
    interaction: MutableIntState,
    step: Int,
    reset: Boolean,
) {
    // uptimeMillis ignores deep sleep and clock changes, which suits measuring gaps between key
    // repeats.
    val now = SystemClock.uptimeMillis()
    val start = holdStart.value
    // A first press or a hold without an anchor takes the current position as the anchor and
    // starts one step away; this first step is not clamped.
    if (reset || start == null) {
        holdStart.value = currentPosition
        holdOffset.value = step * HOLD_SEEK_STEP_MS
        lastHold.value = now
    } else if (now - lastHold.value >= HOLD_SEEK_STEP_INTERVAL_MS) {
        // Only accepted steps move lastHold, so repeats inside the interval don't push the next
        // step back.
        lastHold.value = now
        // Clamping against the media keeps the offset at its end; for example anchor 15_000 and
        // offset -10_000 going back gives target 0, so the offset becomes -15_000.
        val target = clampedSeekTarget(start + holdOffset.value + step * HOLD_SEEK_STEP_MS)
        // The offset is stored from the clamped target, so further steps past an end don't grow
        // it.
        holdOffset.value = target - start
    }
    // The pill shows the whole pending offset, not the step, so a hold reads like a running total.
    pillText.value = seekPillText(holdOffset.value)
    bumpInteraction(interaction)
}

/**
 * Applies the pending hold as one seek, clamped to the media, and clears the anchor and offset so
 * the next press starts a new hold.
 */
private fun ExoPlayer.commitHoldSeek(
    holdStart: MutableState<Long?>,
    holdOffset: MutableState<Long>,
) {
    val start = holdStart.value
    // A key up without a matching press has no anchor and does nothing.
    if (start != null) {
        seekTo(clampedSeekTarget(start + holdOffset.value))
        holdStart.value = null
        holdOffset.value = 0L
    }
}

/**
 * Loads the stream into the player and starts it, or reports an unsupported source through the
 * phase callback when the stream can't become a media item.
 */
private fun startPlayback(
    stream: Stream,
    onError: (PlaybackPhase) -> Unit,
    resumePositionMs: Long?,
    player: ExoPlayer,
) {
    // When the stream can't become a media item, the player stays untouched and the error phase
    // carries a fixed message and error type.
    val item = stream.toMediaItemOrNull()
    if (item == null) {
        onError(
            PlaybackPhase.Error(
                PlaybackErrorType.UNSUPPORTED_SOURCE,
                "This source isn't a link the player can open. Try a different source.",
            ),
        )
        return
    }
    // A start position of zero or less loads the item from its default position.
    if (resumePositionMs != null && resumePositionMs > 0L) {
        player.setMediaItem(item, resumePositionMs)
    } else {
        player.setMediaItem(item)
    }
    // playWhenReady is set after prepare, so playback starts as soon as the player reaches READY.
    player.prepare()
    player.playWhenReady = true
}

/**
 * Carries out a choice from the player-choice card: it saves the preferred player, logs the choice
 * event for VLC and external, and starts the chosen engine. rememberChoice is true only when the
 * card was opened from the error overlay, and onScrub receives the position at which VLC takes
 * over.
 */
private fun playWith(
    stream: Stream,
    currentState: PlaybackPhase,
    onPlayerChoice: (PreferredPlayer) -> Unit,
    onPlayerChoiceEvent: (Boolean, Boolean, String?, String) -> Unit,
    onScrub: (Long) -> Unit,
    player: ExoPlayer,
    launchPositionMs: Long?,
    content: Content,
    episode: Episode?,
    context: Context,
    rememberChoice: MutableState<Boolean>,
    playerChoiceOpen: MutableState<Boolean>,
    onError: (PlaybackPhase) -> Unit,
    option: PlayerChoiceOption,
) {
    // Without a URL no choice is possible, and the card stays open.
    val url = stream.url ?: return
    // The error text goes into the logged event only when the card came from the error overlay and
    // the phase is still Error.
    val errorMessage = (currentState as? PlaybackPhase.Error)?.message.takeIf { rememberChoice.value }
    when (option) {
        PlayerChoiceOption.BUILT_IN -> {
            onPlayerChoice(PreferredPlayer.BUILT_IN)
            playerChoiceOpen.value = false
            // A card opened from the error overlay restarts the built-in player; from the settings
            // path, playback simply continues.
            if (rememberChoice.value) startPlayback(stream, onError, launchPositionMs, player)
        }
        PlayerChoiceOption.VLC -> {
            // VLC is logged as opened right away, since the switch happens inside this app.
            onPlayerChoiceEvent(rememberChoice.value, true, errorMessage, "vlc")
            onPlayerChoice(PreferredPlayer.VLC)
            playerChoiceOpen.value = false
            // Prefer the live position, then the launch position, then the start.
            val resume = player.currentPosition.takeIf { it > 0L } ?: launchPositionMs
            // onScrub switches this source to VLC, which removes this built-in player from
            // composition and releases it; for example position 0 with a launch point of 90_000
            // starts VLC at 90 s.
            onScrub(resume ?: 0L)
        }
        PlayerChoiceOption.EXTERNAL -> {
            // Builds the same title label PlayerScreen builds for external players.
            val title = listOfNotNull(
                content.title,
                episode?.let { "S${it.seasonNumber}E${it.episodeNumber}" },
            ).joinToString(" ")
            // Pauses first so the built-in player doesn't keep playing behind the external app.
            player.pause()
            val launched = openInExternalPlayer(context, url, title)
            onPlayerChoiceEvent(rememberChoice.value, launched, errorMessage, "external")
            // If no app opened, the card stays up so another option can be picked.
            if (launched) playerChoiceOpen.value = false
        }
    }
}

/**
 * Any change of the counter restarts the hide timer in PlaybackContent, which is keyed on its
 * value.
 */
internal fun bumpInteraction(interactionCount: MutableIntState) {
    interactionCount.intValue = interactionCount.intValue + 1
}

/**
 * Records the focused part of the controls and counts the move as an interaction, so moving focus
 * also keeps the controls up.
 */
internal fun onFocusZoneChanged(
    focusZone: MutableState<PlayerFocusZone>,
    interactionCount: MutableIntState,
    zone: PlayerFocusZone,
) {
    focusZone.value = zone
    bumpInteraction(interactionCount)
}

/**
 * Appending makes the new overlay the top one and the one drawn; pushing the same overlay twice
 * adds a second entry.
 */
private fun pushOverlay(
    overlays: MutableState<List<PlayerOverlay>>,
    interactionCount: MutableIntState,
    overlay: PlayerOverlay,
) {
    // A new list is assigned instead of changing the old one, so Compose sees the change and
    // redraws.
    overlays.value = overlays.value + overlay
    bumpInteraction(interactionCount)
}

/**
 * Removes the top overlay; on an empty stack dropLast returns an empty list, so nothing fails.
 */
private fun popOverlay(
    overlays: MutableState<List<PlayerOverlay>>,
    interactionCount: MutableIntState,
) {
    // Closing an overlay also counts as an interaction, so the controls stay up after it.
    overlays.value = overlays.value.dropLast(1)
    bumpInteraction(interactionCount)
}

/**
 * Applies a new playback speed to the player now and stores it on the device, so later streams
 * start at the same speed.
 */
private fun changePlaybackSpeed(
    player: ExoPlayer,
    context: Context,
    playbackSpeed: MutableFloatState,
    interactionCount: MutableIntState,
    speed: Float,
) {
    playbackSpeed.floatValue = speed
    // Only the speed is given, so pitch uses PlaybackParameters' default.
    player.playbackParameters = PlaybackParameters(speed)
    // Stored on the device, so PlaybackContent starts later streams at this speed.
    DevicePlayerPrefs.setSpeed(context, speed)
    bumpInteraction(interactionCount)
}

// Restores focus to the last focused control, or to the fallback when that fails.
private fun focusLastControl(
    lastFocused: MutableState<FocusRequester?>,
    fallback: FocusRequester,
) {
    // requestFocus throws when the requester is not attached to a composed node, which runCatching
    // turns into a failed result.
    val last = lastFocused.value
    // On success this returns early; otherwise the fallback is tried, and a failure there is
    // ignored too.
    if (last != null && runCatching { last.requestFocus() }.isSuccess) return
    runCatching { fallback.requestFocus() }
}

/**
 * Toggles playback from the current phase and shows the play/pause flash. Every phase other than
 * Playing starts playback, including Buffering, Paused, Ended and Error. playRequested gets the
 * new state and controlsShown is set to true, and they are the flash's sign and visibility in
 * PlaybackContent.
 */
internal fun togglePlayPause(
    currentState: PlaybackPhase,
    player: ExoPlayer,
    playRequested: MutableState<Boolean>,
    controlsShown: MutableState<Boolean>,
    interactionCount: MutableIntState,
) {
    // The decision comes from the reported phase, not from the player, so a press while buffering
    // calls play.
    val shouldPlay = currentState !is PlaybackPhase.Playing
    if (shouldPlay) {
        player.play()
    } else {
        player.pause()
    }
    // Storing the state the player was asked for lets the flash show the new state before the
    // player reports it.
    playRequested.value = shouldPlay
    controlsShown.value = true
    bumpInteraction(interactionCount)
}
