/*
 * Holds the player screen's state types, small helpers for resume and next-episode offers,
 * per-attempt logging, and the view model behind the screen. init calls load, which resolves the
 * title's meta and the chosen stream into uiState. The screen then feeds events back through
 * setPhase, onPlayingChanged and updateTracks. Position reports take effect only after the state
 * is Ready and the stream has played at least once. The track option lists are rebuilt on every
 * Tracks update and go back to the player through the selection functions next to the engine.
 */
package com.dallevan.app.ui.player

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import com.dallevan.app.App
import com.dallevan.app.data.history.ContinueWatchingEntry
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.ContentType
import com.dallevan.app.data.model.Episode
import com.dallevan.app.data.model.PlayerPreferences
import com.dallevan.app.data.model.ResolutionTier
import com.dallevan.app.data.model.Season
import com.dallevan.app.data.model.Stream
import com.dallevan.app.data.network.ProgressReport
import com.dallevan.app.data.provider.ProviderRegistry
import com.dallevan.app.data.provider.attempt
import com.dallevan.app.data.torrent.platform.IncomingTorrentInbox
import com.dallevan.app.navigation.MangoRoutes
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Loading and Switching cover the time before a stream is resolved. Error carries the text shown
 * to the user. Ready carries everything the player needs.
 */
sealed class PlayerScreenUiState {
    data object Loading : PlayerScreenUiState()
    /** Loading again a title already known, such as after a failed start. */
    data class Switching(val content: Content, val episode: Episode?) : PlayerScreenUiState()
    data class Error(val message: String) : PlayerScreenUiState()
    data class Ready(val content: Content, val episode: Episode?, val stream: Stream) : PlayerScreenUiState()
}

enum class PlaybackErrorType { UNSUPPORTED_SOURCE, PLAYBACK }

sealed class PlaybackPhase {
    data object Idle : PlaybackPhase()
    data object Buffering : PlaybackPhase()
    data object Playing : PlaybackPhase()
    data object Paused : PlaybackPhase()
    data object Ended : PlaybackPhase()
    data class Error(val type: PlaybackErrorType, val message: String) : PlaybackPhase() {
        /**
         * A bare message means a playback failure; reportPlaybackError uses this form.
         */
        constructor(message: String) : this(PlaybackErrorType.PLAYBACK, message)
    }
}

enum class PreferredPlayer { BUILT_IN, VLC }

enum class PlayerFocusZone { NONE, TOP_BAR, CONTROLS, TIMELINE }

enum class PlayerOverlay { SUBTITLES, AUDIO, QUALITY, SETTINGS, EPISODES, AUDIO_INFO, PLAYBACK_SPEED, ADVANCED, SOURCE_INFO }

/** A track of the playing media and where it sits, so the player can pick it. */
data class AudioTrackOption(val label: String, val isSelected: Boolean, val group: TrackGroup? = null, val index: Int = 0)

/**
 * index is the track's position inside group; the "Off" entry has no group.
 */
data class SubtitleTrackOption(val label: String, val isSelected: Boolean, val group: TrackGroup? = null, val index: Int = 0)

/** A video rendition; [trackGroup] is null for "Auto". */
data class QualityOption(val label: String, val isSelected: Boolean, val trackGroup: TrackGroup? = null, val index: Int = 0)

data class NextEpisode(val seasonNumber: Int, val episodeNumber: Int)

/** The episode after the given one, in the next season when this one is its season's last. */
fun nextEpisodeAfter(seasons: List<Season>, seasonNumber: Int?, episodeNumber: Int?): NextEpisode? {
    /**
     * A movie has no season or episode number, so it never has a next episode.
     */
    if (seasonNumber == null || episodeNumber == null) return null
    /**
     * Seasons numbered 0 or below are skipped, and the rest are flattened in season order.
     * Episodes inside a season keep their listed order.
     */
    val episodes = seasons.filter { it.seasonNumber > 0 }.sortedBy { it.seasonNumber }.flatMap { it.episodes }
    val index = episodes.indexOfFirst { it.seasonNumber == seasonNumber && it.episodeNumber == episodeNumber }
    /**
     * Without the index check, an unmatched episode (index -1) would yield the first episode
     * through getOrNull(0). After the last episode, getOrNull(size) yields null.
     */
    return episodes.getOrNull(index + 1)?.takeIf { index >= 0 }?.let { NextEpisode(it.seasonNumber, it.episodeNumber) }
}

/** A resume point is worth offering past the first fiftieth of the title and before its last twentieth. */
fun shouldOfferResume(resumeMs: Long, durationMs: Long): Boolean =
    resumeMs >= durationMs / 50 && resumeMs <= durationMs - durationMs / 20

/** The next episode is offered in the last two minutes (or the last tenth of a shorter one). */
fun offerNextEpisode(positionMs: Long, durationMs: Long, hasNext: Boolean): Boolean =
    hasNext && durationMs > 0 && durationMs - positionMs <= minOf(120_000L, durationMs / 10)

/** Numbers the attempts at playing a title, so each source tried gets its own. */
object SourceAttempts {
    // The counts live in memory only and start again at 1 when the process restarts.
    private val counts = mutableMapOf<String, Int>()

    // Synchronized, so two concurrent calls for one title never get the same number; e.g. the
    // first call for a key returns 1 and the next returns 2.
    @Synchronized
    fun next(titleKey: String): Int = (counts[titleKey] ?: 0).plus(1).also { counts[titleKey] = it }
}

/**
 * Watches one attempt at playing a source with one engine: how long it took to start, how often
 * it stalled, and how it ended, and writes that to the log.
 */
class PlaybackHealthTracker(private val streamId: String, private val engine: String, private val attempt: Int) {
    /**
     * Startup time is measured from the tracker's creation, not from when the media began loading.
     */
    private val startedAt = System.currentTimeMillis()
    private var firstFrameMs: Long? = null
    private var stalls = 0

    fun onPlaying() {
        // Only the first switch to playing is timed and logged; later resumes are ignored.
        if (firstFrameMs == null) {
            firstFrameMs = System.currentTimeMillis() - startedAt
            Log.i(TAG, "$engine attempt $attempt of $streamId started in ${firstFrameMs} ms")
        }
    }

    fun onPaused() {
        // Pauses before the first frame are not counted. After it, every pause counts, user pauses
        // included, since this class cannot tell them apart.
        if (firstFrameMs != null) stalls++
    }

    fun onEnded() {
        Log.i(TAG, "$engine attempt $attempt of $streamId ended after $stalls pauses")
    }

    fun onError(message: String) {
        Log.w(TAG, "$engine attempt $attempt of $streamId failed: $message")
    }

    private companion object {
        const val TAG = "PlaybackHealth"
    }
}

/**
 * The player of one stream of a title or episode (the route's providerId, type, id, season,
 * episode and streamId): the title from its provider's meta, the stream found again among the
 * providers' streams by its id, the tracks of the playing media and where the user got to.
 */
class PlayerViewModel(application: Application, savedStateHandle: SavedStateHandle) : AndroidViewModel(application) {
    /**
     * Route arguments missing from the saved state become empty strings.
     */
    private val container = getApplication<App>().container
    private val providerId: String = savedStateHandle["providerId"] ?: ""
    private val type: ContentType = MangoRoutes.typeArg(savedStateHandle["type"])
    private val id: String = savedStateHandle["id"] ?: ""
    private val streamId: String = savedStateHandle["streamId"] ?: ""
    val currentSeason: Int? = MangoRoutes.numberArg(savedStateHandle["season"])
    val currentEpisode: Int? = MangoRoutes.numberArg(savedStateHandle["episode"])

    /** The key of per-title player choices. */
    val titleKey: String = "$providerId|$id"

    /**
     * Written only inside this class; the screen reads it through uiState.
     */
    private val state = MutableStateFlow<PlayerScreenUiState>(PlayerScreenUiState.Loading)
    val uiState: StateFlow<PlayerScreenUiState> = state
    /**
     * These flows are public and mutable, so the screen can write to them directly.
     */
    val playbackPhase = MutableStateFlow<PlaybackPhase>(PlaybackPhase.Idle)
    val audioTracks = MutableStateFlow<List<AudioTrackOption>>(emptyList())
    val subtitleTracks = MutableStateFlow<List<SubtitleTrackOption>>(emptyList())
    val qualityOptions = MutableStateFlow<List<QualityOption>>(emptyList())
    /**
     * Eager sharing keeps .value current without a collector; PlayerPreferences() is the value
     * until the repository first emits.
     */
    val preferences: StateFlow<PlayerPreferences> = container.playerPreferencesRepository.preferences
        .stateIn(viewModelScope, SharingStarted.Eagerly, PlayerPreferences())
    /**
     * Eager, so resumePositionMs can read the entries synchronously.
     */
    private val continueWatching = container.continueWatchingRepository.entries
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Kept so a new load can cancel one still running.
     */
    private var loading: Job? = null
    /**
     * Cached after the first successful meta fetch, so later loads skip it and show Switching
     * rather than Loading.
     */
    private var content: Content? = null

    /** Whether the current stream ever played; a source that never did leaves the progress alone. */
    private var played = false

    init {
        load()
    }

    fun load() {
        // Cancelling first stops an older, slower load from overwriting the result of this one.
        loading?.cancel()
        loading = viewModelScope.launch {
            state.value = content?.let { PlayerScreenUiState.Switching(it, episodeOf(it)) } ?: PlayerScreenUiState.Loading
            playbackPhase.value = PlaybackPhase.Idle
            // A new source has not played yet, so its progress is not saved until it does.
            played = false
            // attempt wraps the whole resolution, so any thrown failure becomes an Error state
            // with its message or, when none, the exception's class name.
            state.value = attempt {
                val title = content ?: ProviderRegistry.meta(providerId, type, id).also { content = it }
                // The handed-over torrent has no provider listing, so it is built from the inbox
                // and not searched for.
                val stream = if (streamId == IncomingTorrentInbox.STREAM_ID) {
                    incomingStream()
                } else {
                    // Streams are fetched again and matched by id, because only the id travels in
                    // the route.
                    ProviderRegistry.streams(type, id, currentSeason, currentEpisode).firstOrNull { it.id == streamId }
                        ?: throw IllegalStateException("This source is no longer listed. Choose a different source.")
                }
                PlayerScreenUiState.Ready(title, episodeOf(title), stream)
            }.getOrElse { PlayerScreenUiState.Error(it.message ?: it.javaClass.simpleName) }
        }
    }

    /** The torrent another app handed over, as a stream for the torrent engine to start. */
    private fun incomingStream(): Stream {
        // The inbox is read at load time; the stream it yields has no url, so TorrentSourceHost
        // must start the engine for it.
        val torrent = IncomingTorrentInbox.pending.value
            ?: throw IllegalStateException("The torrent you opened is no longer here. Open it again.")
        return Stream(
            id = IncomingTorrentInbox.STREAM_ID,
            url = null,
            releaseTitle = torrent.label,
            providerLabel = "Torrent",
            resolutionTier = ResolutionTier.OTHER,
            qualityBadge = "Torrent",
        )
    }

    /**
     * Both numbers must match as given; a title whose seasons hold no such episode yields null.
     */
    private fun episodeOf(content: Content): Episode? = content.seasons.flatMap { it.episodes }
        .firstOrNull { it.seasonNumber == currentSeason && it.episodeNumber == currentEpisode }

    /** Where the user stopped this title's episode (or movie) last time, if that was this one. */
    fun resumePositionMs(): Long? = continueWatching.value.firstOrNull {
        // Season and episode are part of the match, so a saved point from another episode of the
        // same title is not offered.
        it.providerId == providerId && it.contentId == id && it.seasonNumber == currentSeason && it.episodeNumber == currentEpisode
    }?.positionMs

    fun setPhase(phase: PlaybackPhase) {
        playbackPhase.value = phase
    }

    fun onPlayingChanged(isPlaying: Boolean) {
        // Only true is recorded; a later pause keeps played set for the rest of this source.
        if (isPlaying) played = true
    }

    /** The VLC engine's failure, shown as the player's. */
    fun reportPlaybackError(message: String) = setPhase(PlaybackPhase.Error(message))

    /**
     * A stop is never treated as finished, so the entry is saved rather than removed.
     */
    fun recordPlaybackStopped(positionMs: Long, durationMs: Long) = reportProgress(positionMs, durationMs, false)

    fun setAutoplayNextEpisode(enabled: Boolean) {
        viewModelScope.launch { container.playerPreferencesRepository.setAutoplayNextEpisode(enabled) }
    }

    fun setSkipIntro(enabled: Boolean) {
        viewModelScope.launch { container.playerPreferencesRepository.setSkipIntro(enabled) }
    }

    fun newHealthTracker(stream: Stream, engine: String, attemptSeq: Int): PlaybackHealthTracker =
        PlaybackHealthTracker(stream.id, engine, attemptSeq)

    fun recordExternalPlayer(toggle: Boolean, opened: Boolean, sheet: String?, slot: String) {
        Log.i("Player", "$slot player for $titleKey: ${if (opened) "opened" else "not available"}" +
            (if (toggle) " (chosen after: $sheet)" else ""))
    }

    /**
     * Keeps where playback got to: on Continue Watching (a finished title leaves it) and, signed
     * in, in the backend's watch history.
     */
    fun reportProgress(positionMs: Long, durationMs: Long, finished: Boolean) {
        // Reports before the stream is resolved are dropped.
        val ready = state.value as? PlayerScreenUiState.Ready ?: return
        // A zero or unknown duration would save an entry with no usable length, so it is skipped
        // as well.
        if (!played || durationMs <= 0) return
        // The last report comes as the player closes, when this view model's own scope is ending.
        container.appScope.launch {
            val repository = container.continueWatchingRepository
            if (finished) {
                // Finishing removes the title's entry by provider and id alone, whatever episode
                // it held.
                repository.remove(providerId, id)
            } else {
                repository.save(
                    ContinueWatchingEntry(providerId, id, type, ready.content.title, ready.content.posterUrl, ready.content.backdropUrl,
                        currentSeason, currentEpisode, positionMs, durationMs, ready.stream.id),
                )
            }
            // The local entry is already written before this step, so a failed backend call loses
            // only the remote report.
            attempt {
                if (container.authRepository.ensureFreshSession()) {
                    // Without a session token the backend report is skipped; return@attempt leaves
                    // just this block.
                    val token = container.authRepository.getCurrentSession()?.accessToken ?: return@attempt
                    container.playbackProgressApiClient.reportProgress(
                        token,
                        ProgressReport(providerId, id, type.name, currentSeason, currentEpisode, positionMs, durationMs, finished),
                    )
                }
            }
        }
    }

    /** The audio, subtitle and video renditions of the playing media. */
    fun updateTracks(tracks: Tracks) {
        // Unsupported tracks are dropped before numbering, so fallback labels count only the
        // tracks the device can play.
        fun options(type: Int) = tracks.groups.filter { it.type == type }.flatMap { group ->
            (0 until group.length).filter { group.isTrackSupported(it) }.map { index -> Triple(group, index, group.getTrackFormat(index)) }
        }
        // Fallback labels are numbered from 1 across all audio groups, not per group.
        audioTracks.value = options(C.TRACK_TYPE_AUDIO).mapIndexed { n, (group, index, format) ->
            AudioTrackOption(trackLabel(format, "Audio ${n + 1}"), group.isTrackSelected(index), group.mediaTrackGroup, index)
        }
        val texts = options(C.TRACK_TYPE_TEXT).mapIndexed { n, (group, index, format) ->
            SubtitleTrackOption(trackLabel(format, "Subtitles ${n + 1}"), group.isTrackSelected(index), group.mediaTrackGroup, index)
        }
        // "Off" shows as selected exactly when no text track is selected.
        subtitleTracks.value = listOf(SubtitleTrackOption("Off", texts.none { it.isSelected })) + texts
        // "Auto" is never marked selected. Video tracks with unknown height (0 or less) are left
        // out, and the rest are labelled by height, e.g. a 1080-line track becomes "1080p".
        qualityOptions.value = listOf(QualityOption("Auto", false)) +
            options(C.TRACK_TYPE_VIDEO).filter { it.third.height > 0 }.map { (group, index, format) ->
                QualityOption("${format.height}p", group.isTrackSelected(index), group.mediaTrackGroup, index)
            }
    }

    private fun trackLabel(format: Format, fallback: String): String {
        // The language tag is shown in the default locale's words, e.g. "en" as "English" on an
        // English device; a blank name is dropped.
        val language = format.language?.let { Locale.forLanguageTag(it).displayLanguage }?.takeIf { it.isNotBlank() }
        // Channel counts above two are written as surround, e.g. 6 becomes "5.1" and 8 becomes
        // "7.1"; 2 is "Stereo" and 1 is "Mono".
        val channels = format.channelCount.takeIf { it > 0 }?.let { if (it > 2) "${it - 1}.1" else if (it == 2) "Stereo" else "Mono" }
        // The name falls back from the format's label to its language to the numbered fallback.
        // The channel text is added only for audio formats, giving e.g. "English · 5.1".
        return listOfNotNull(format.label ?: language ?: fallback, channels.takeIf { format.sampleMimeType?.startsWith("audio/") == true })
            .joinToString(" · ")
    }
}
