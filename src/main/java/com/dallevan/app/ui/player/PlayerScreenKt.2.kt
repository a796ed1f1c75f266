package com.dallevan.app.ui.player

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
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
    onExternalPlayer: (Boolean, Boolean, String, String) -> Unit,
    onUseVlc: (Long) -> Unit,
    vlcEngineAvailable: Boolean,
    onPreferredPlayer: (PreferredPlayer) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val exoPlayer =
        remember {
            // The player is built once for this composition, with no keys. A later stream reuses
            // it, and its torrent setting stays as decided by the first stream's URL.
            buildExoPlayer(context, preferences, isLocalTorrentUrl(stream.url))
        }
    val uiSoundPlayer = LocalUiSoundPlayer.current

    // This latches true on the first Playing phase and is never reset. It decides between the full
    // loading screen and the small buffering spinner.
    val firstFrameReceived = remember { mutableStateOf(false) }
    LaunchedEffect(phase) {
        if (phase is PlaybackPhase.Playing) {
            firstFrameReceived.value = true
        }
    }
    // This value is stored per device and is written back whenever it is toggled.
    var showRemainingTime by remember { mutableStateOf(DevicePlayerPrefs.showRemaining(context)) }
    val nextEpisode =
        remember(content, episode) {
            nextEpisodeAfter(
                content.seasons,
                episode?.seasonNumber,
                episode?.episodeNumber,
            )
        }
    var autoPlayCountdown by remember { mutableStateOf<NextEpisode?>(null) }
    val autoPlayNextEpisode = remember { mutableStateOf(false) }
    val nextOfferFocusRequester = remember { FocusRequester() }

    val view = LocalView.current
    DisposableEffect(view) {
        // The screen is kept awake only while this content is composed.
        view.keepScreenOn = true
        onDispose { view.keepScreenOn = false }
    }

    // Maps player events to phases and releases the player when it leaves composition.
    DisposableEffect(exoPlayer) {
        val listener =
            object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_BUFFERING -> onPhaseChanged(PlaybackPhase.Buffering)
                        Player.STATE_ENDED -> onPhaseChanged(PlaybackPhase.Ended)
                        Player.STATE_READY ->
                            onPhaseChanged(if (exoPlayer.isPlaying) PlaybackPhase.Playing else PlaybackPhase.Paused)
                    }
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    onPlayingChanged(isPlaying)
                    // Only a READY player maps isPlaying to Playing or Paused. While buffering
                    // isPlaying turns false, and without this check Buffering would be overwritten
                    // by Paused.
                    if (exoPlayer.playbackState == Player.STATE_READY) {
                        onPhaseChanged(if (isPlaying) PlaybackPhase.Playing else PlaybackPhase.Paused)
                    }
                }

                override fun onTracksChanged(tracks: Tracks) {
                    onTracksUpdated(tracks)
                }

                override fun onPlayerError(error: PlaybackException) {
                    // When the error has no message, its error code name is used instead.
                    onPhaseChanged(PlaybackPhase.Error(error.message ?: error.errorCodeName))
                }
            }
        exoPlayer.addListener(listener)
        onDispose {
            // The final position is read before release(), because the player cannot report it
            // afterwards. The progress is not flagged as finished even if the stream ended.
            onReportProgress(exoPlayer.currentPosition, exoPlayer.duration, false)
            exoPlayer.removeListener(listener)
            exoPlayer.release()
        }
    }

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
        when (phase) {
            is PlaybackPhase.Playing -> {
                // The first report comes 4 s into playing, then one every 15 s. Any phase change
                // cancels this loop because the effect is keyed on phase.
                delay(4000)
                while (true) {
                    onReportProgress(exoPlayer.currentPosition, exoPlayer.duration, false)
                    delay(15_000)
                }
            }
            is PlaybackPhase.Paused -> onReportProgress(exoPlayer.currentPosition, exoPlayer.duration, false)
            is PlaybackPhase.Ended -> onReportProgress(exoPlayer.duration, exoPlayer.duration, true)
            else -> Unit
        }
    }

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
        startPlayback(stream, onPhaseChanged, resumePositionMs, exoPlayer)
        // This only runs when there is a positive resume point and the player holds a media item.
        if (resumePositionMs != null && resumePositionMs > 0 && exoPlayer.mediaItemCount > 0) {
            var waitedMs = 0L
            // This polls every 100 ms for at most 20 s, which is up to 200 checks. If the duration
            // never becomes known, playback stays at the resume position.
            while (exoPlayer.duration <= 0 && waitedMs < 20_000L) {
                delay(100)
                waitedMs += 100
            }
            if (exoPlayer.duration > 0 &&
                !shouldOfferResume(resumePositionMs, exoPlayer.duration)
            ) {
                // A resume point that is not worth offering is dropped by seeking back to zero.
                // This only happens once the duration is positive.
                exoPlayer.seekTo(0L)
            }
        }
    }

    // The loop is restarted on each phase change and re-evaluates the offer once a second from the
    // live position and duration.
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

    LaunchedEffect(phase) {
        // The countdown card starts only when playback ends, a next episode exists and autoplay is
        // enabled.
        if (phase is PlaybackPhase.Ended && nextEpisode != null && preferences.autoplayNextEpisode) {
            autoPlayCountdown = nextEpisode
        }
    }

    // Choosing another player is offered only when the stream has a URL.
    val canChoosePlayer = stream.url != null
    val showPlayerChoice = remember { mutableStateOf(false) }
    val choiceFromError = remember { mutableStateOf(false) }
    var controlsVisible by remember { mutableStateOf(false) }
    var revealingKeyHeld by remember { mutableStateOf(false) }
    val focusZone = remember { mutableStateOf(PlayerFocusZone.NONE) }
    val interactionTick = remember { mutableIntStateOf(0) }
    var timelineScrubbing by remember { mutableStateOf(false) }
    LaunchedEffect(focusZone.value) {
        // Scrubbing is tied to timeline focus, so any other zone ends it.
        if (focusZone.value != PlayerFocusZone.TIMELINE) timelineScrubbing = false
    }
    val overlayStack = remember { mutableStateOf<List<PlayerOverlay>>(emptyList()) }
    // The overlay stack's top is its last element, and null means no overlay is open.
    val currentOverlay = overlayStack.value.lastOrNull()
    val playbackSpeed = remember { mutableFloatStateOf(DevicePlayerPrefs.speed(context)) }

    LaunchedEffect(stream.id) {
        // The stored speed is reapplied for every new stream id.
        exoPlayer.playbackParameters = PlaybackParameters(playbackSpeed.floatValue)
    }

    // A menu is shown only when there is more than one option to choose between.
    val showSubtitles = subtitleTracks.size > 1
    val showAudio = audioTracks.size > 1
    // Only options with a track group count, so an option without one does not make the quality
    // menu appear.
    val showQuality = qualityOptions.count { it.trackGroup != null } > 1
    val subtitleLabel = subtitleTracks.firstOrNull { it.isSelected }?.label ?: "Off"
    val audioLabel =
        audioTracks.firstOrNull { it.isSelected }?.label
            ?: if (audioTracks.isEmpty()) "Can't be changed for this source here" else "Auto"
    val qualityLabel = qualityOptions.firstOrNull { it.isSelected }?.label ?: "Auto"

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
    val lastControlFocus = remember { mutableStateOf<FocusRequester?>(null) }

    LaunchedEffect(controlsVisible) {
        if (controlsVisible) {
            focusLastControl(lastControlFocus, playPauseFocusRequester)
        } else {
            focusZone.value = PlayerFocusZone.NONE
            // Focus returns to the root when the controls hide, so key events keep reaching the
            // root key handler. runCatching covers a requester that is not attached.
            runCatching { rootFocusRequester.requestFocus() }
        }
    }

    // Hides the controls after a few seconds without interaction while no overlay is open.
    LaunchedEffect(controlsVisible, interactionTick.intValue, currentOverlay) {
        if (controlsVisible && currentOverlay == null) {
            delay(4000)
            controlsVisible = false
        }
    }

    // Seek indicator label; null hides it.
    val seekIndicatorText = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(seekIndicatorText.value) {
        if (seekIndicatorText.value != null) {
            delay(900)
            seekIndicatorText.value = null
        }
    }

    // Play/Pause flash state, hidden again after a short time.
    val playPauseFlashVisible = remember { mutableStateOf(false) }
    val playPauseFlashIsPlaying = remember { mutableStateOf(false) }
    LaunchedEffect(playPauseFlashVisible.value) {
        if (playPauseFlashVisible.value) {
            delay(700)
            playPauseFlashVisible.value = false
        }
    }

    // Hold-seek state: anchor position, accumulated delta and time of the last step.
    val heldSeekAnchorMs = remember { mutableStateOf<Long?>(null) }
    val heldSeekDeltaMs = remember { mutableStateOf(0L) }
    val heldSeekLastStepAt = remember { mutableStateOf(0L) }

    val rootModifier = Modifier
        .fillMaxSize()
        .focusRequester(rootFocusRequester)
        .focusable()

    Box(
        modifier = rootModifier
            .pointerInput(controlsVisible, currentOverlay) {
                // Double tap seeks by ten seconds on the tapped half; single tap toggles the controls.
                detectTapGestures(
                    onDoubleTap = { offset ->
                        if (currentOverlay == null) {
                            // A double tap on the left half seeks back 10 s, and on the right half
                            // forward 10 s.
                            val deltaMs = if (offset.x < size.width / 2.0f) -10_000L else 10_000L
                            seekByClick(exoPlayer, seekIndicatorText, interactionTick, deltaMs)
                        }
                    },
                    onTap = {
                        if (currentOverlay == null) {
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
                    if (event.type == KeyEventType.KeyUp) revealingKeyHeld = false
                    return@onPreviewKeyEvent true
                }
                // Media keys are handled even while an overlay is open, and both key-down and
                // key-up are consumed. Play acts only when not playing, Pause only when playing,
                // and PlayPause always toggles.
                if (event.key == Key.MediaPlayPause ||
                    event.key == Key.MediaPlay ||
                    event.key == Key.MediaPause
                ) {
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
                // This must come before the reveal branch below, which would otherwise consume
                // Down. While the next-episode offer shows and the controls are hidden, Down moves
                // focus to the offer.
                if (autoPlayNextEpisode.value && nextEpisode != null && autoPlayCountdown == null &&
                    !controlsVisible && currentOverlay == null &&
                    event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown
                ) {
                    runCatching { nextOfferFocusRequester.requestFocus() }
                    return@onPreviewKeyEvent true
                }
                // With an overlay open, the remaining keys go to the overlay unhandled here.
                if (currentOverlay != null) {
                    return@onPreviewKeyEvent false
                }
                // The first arrow or select press while the controls are hidden only reveals them
                // and performs no action.
                if (!controlsVisible && event.type == KeyEventType.KeyDown &&
                    (event.key == Key.DirectionUp ||
                        event.key == Key.DirectionDown ||
                        event.key == Key.DirectionLeft ||
                        event.key == Key.DirectionRight ||
                        isSelectKey)
                ) {
                    controlsVisible = true
                    if (isSelectKey) revealingKeyHeld = true
                    return@onPreviewKeyEvent true
                }
                val scrubbing = focusZone.value == PlayerFocusZone.TIMELINE && timelineScrubbing
                when {
                    event.key == Key.DirectionLeft || event.key == Key.DirectionRight -> {
                        // Outside timeline scrubbing, left and right keys fall through to normal
                        // focus movement.
                        if (!scrubbing) {
                            return@onPreviewKeyEvent false
                        }
                        val direction = if (event.key == Key.DirectionLeft) -1 else 1
                        when (event.type) {
                            KeyEventType.KeyDown -> {
                                beginOrContinueHoldSeek(
                                    exoPlayer,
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
                            KeyEventType.KeyUp -> {
                                // Releasing the key applies the seek accumulated during the hold.
                                commitHoldSeek(exoPlayer, heldSeekAnchorMs, heldSeekDeltaMs)
                                true
                            }
                            else -> false
                        }
                    }
                    // Select on the timeline toggles scrubbing mode. Scrubbing is also cleared
                    // whenever focus leaves the timeline.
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
        PlayerSurface(exoPlayer, Modifier.fillMaxSize())

        // The loading screen stays until the first frame, but it gives way to the error overlay.
        if (!firstFrameReceived.value && phase !is PlaybackPhase.Error) {
            PlayerLoadingScreen(content, episode, true)
        }

        // Rebuffering after the first frame shows only a spinner over the video.
        if (phase is PlaybackPhase.Buffering && firstFrameReceived.value) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(48.dp),
                color = Color.White,
            )
        }

        if (phase is PlaybackPhase.Error) {
            PlaybackErrorOverlay(
                phase.message,
                { startPlayback(stream, onPhaseChanged, resumePositionMs, exoPlayer) },
                onSwitchSource,
                if (canChoosePlayer) {
                    {
                        // This records that the player choice was opened from the error overlay
                        // rather than from the settings.
                        choiceFromError.value = true
                        showPlayerChoice.value = true
                    }
                } else {
                    null
                },
                onBack,
            )
        }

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

        seekIndicatorText.value?.let { label ->
            SeekIndicatorPill(label, Modifier.align(Alignment.Center))
        }

        if (playPauseFlashVisible.value) {
            PlayPauseIndicator(playPauseFlashIsPlaying.value, Modifier.align(Alignment.Center))
        }

        AnimatedVisibility(
            visible = controlsVisible,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                PlayerControlsScrim(Modifier.fillMaxSize())

                Column(modifier = Modifier.fillMaxSize()) {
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

                    val hasEpisodes = episode != null && content.seasons.any { it.episodes.isNotEmpty() }
                    PlayerBottomControls(
                        exoPlayer,
                        phase,
                        hasEpisodes,
                        showRemainingTime,
                        {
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
                        { deltaMs: Long -> seekByClick(exoPlayer, seekIndicatorText, interactionTick, deltaMs) },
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

        if (autoPlayNextEpisode.value) {
            val next = nextEpisode
            // The offer is hidden while the countdown card, an overlay or an error is showing.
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

        // A non-null value shows the up-next card, and dismissing it clears the value.
        autoPlayCountdown?.let { upNext ->
            UpNextCard(
                upNext,
                { onPlayEpisode(upNext.seasonNumber, upNext.episodeNumber) },
                { autoPlayCountdown = null },
            )
        }

        when (currentOverlay) {
            PlayerOverlay.SUBTITLES ->
                SubtitlesMenu(subtitleTracks, { option ->
                    selectSubtitleTrack(exoPlayer, option)
                    // Picking an option closes only the top menu, so a menu opened from settings
                    // returns there.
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
            PlayerOverlay.AUDIO_INFO ->
                AudioInfoPanel(audioTracks.firstOrNull { it.isSelected }?.label)
            PlayerOverlay.PLAYBACK_SPEED ->
                PlaybackSpeedMenu(playbackSpeed.floatValue, { speed: Float ->
                    changePlaybackSpeed(exoPlayer, context, playbackSpeed, interactionTick, speed)
                    popOverlay(overlayStack, interactionTick)
                })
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
            PlayerOverlay.ADVANCED ->
                AdvancedSettingsPanel(
                    preferences.skipIntroEnabled,
                    onSkipIntroChanged,
                    { pushOverlay(overlayStack, interactionTick, PlayerOverlay.SOURCE_INFO) },
                    onSwitchSource,
                    if (canChoosePlayer) {
                        {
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
        uiSoundPlayer.playBack()
        when {
            overlayStack.value.isNotEmpty() -> {
                popOverlay(overlayStack, interactionTick)
                // Focus returns to the last control only after the final overlay is gone.
                if (overlayStack.value.isEmpty()) {
                    focusLastControl(lastControlFocus, playPauseFocusRequester)
                }
            }
            // With no overlay, Back first hides the controls and only then leaves the player.
            controlsVisible -> controlsVisible = false
            else -> onBack()
        }
    }
}
