/*
 * Loads a title's streams from the providers and derives what the sources screen lists from that
 * load state plus the user's filter, sort and audio choice. load fills one state flow, and a
 * combined flow recomputes the shown list whenever any input changes. The recommended stream is
 * chosen once per load by a fixed ranking that ignores the chosen sort. A pick saves the last
 * source and then sends a player route through a channel the screen drains.
 */
package com.dallevan.app.ui.sources

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dallevan.app.App
import com.dallevan.app.data.model.ContentType
import com.dallevan.app.data.model.ResolutionTier
import com.dallevan.app.data.model.Stream
import com.dallevan.app.data.player.LastSource
import com.dallevan.app.data.provider.ProviderRegistry
import com.dallevan.app.data.provider.attempt
import com.dallevan.app.navigation.MangoRoutes
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

enum class SourceFilter(val label: String) {
    ALL("All"),
    UHD_4K("4K"),
    FHD_1080P("1080p"),
    HD_720P("720p"),
    CACHED("Cached");

    /**
     * CACHED passes only streams whose debrid info exists and says cached, so streams without
     * debrid info never pass.
     */
    fun matches(stream: Stream): Boolean = when (this) {
        ALL -> true
        UHD_4K -> stream.resolutionTier == ResolutionTier.UHD_4K
        FHD_1080P -> stream.resolutionTier == ResolutionTier.FHD_1080P
        HD_720P -> stream.resolutionTier == ResolutionTier.HD_720P
        CACHED -> stream.debrid?.cached == true
    }
}

enum class SourceSort(val label: String) {
    QUALITY("Quality"),
    SIZE("Size"),
    SEEDERS("Seeders");

    fun next(): SourceSort = entries[(ordinal + 1) % entries.size]

    val comparator: Comparator<Stream>
        get() = when (this) {
            // A lower tier ordinal sorts first, so the order of ResolutionTier's entries decides
            // what counts as better. Within a tier, bigger files come first, and an unknown size
            // counts as 0, so it sorts last.
            QUALITY -> compareBy<Stream> { it.resolutionTier.ordinal }.thenByDescending { it.sizeBytes ?: 0 }
            SIZE -> compareByDescending { it.sizeBytes ?: 0 }
            // A seeders label that isn't a plain integer counts as 0.
            SEEDERS -> compareByDescending { it.seedersLabel?.toIntOrNull() ?: 0 }
        }
}

sealed class SourcesUiState {
    data object Loading : SourcesUiState()
    data class Error(val message: String) : SourcesUiState()
    /** Every stream found, and the one the app recommends (null when there is none). */
    data class Loaded(val title: String, val streams: List<Stream>, val recommended: Stream?) : SourcesUiState()
}

/** What the list shows: the streams that pass the filter and the audio choice, in the chosen order. */
data class SourceList(
    val streams: List<Stream>,
    val audioTracks: List<String>,
    val audioIndex: Int,
)

/**
 * Matches the whole tag only, in any case: "HDCAM" matches, but a longer tag that merely contains
 * "cam" does not. In the ranking below, every boolean key sorts false first. A stream with no
 * debrid info compares as cached, so it ranks ahead of uncached debrid streams. Seeders are
 * negated so that more seeders sort first.
 */
private val RECORDING = Regex("^(cam|hdcam|ts|hdts|telesync)$", RegexOption.IGNORE_CASE)

/** Best first: cached debrid, then not a cinema recording, then what this device decodes, then resolution, then seeders. */
private val recommendation = compareBy<Stream>(
    { it.debrid?.cached == false },
    { RECORDING.matches(it.sourceTag.orEmpty()) },
    { !DeviceVideoSupport.canPlay(it) },
    { it.resolutionTier.ordinal },
    { -(it.seedersLabel?.toIntOrNull() ?: 0) },
)

/**
 * The sources of a title or one episode (the route's providerId, type, id, season and episode):
 * every active provider's streams, filtered, sorted and with a recommended one. Picking a stream
 * remembers it for the title and episode and opens the player; with autoPlay the recommended one
 * opens by itself.
 */
class SourcesViewModel(application: Application, savedStateHandle: SavedStateHandle) : AndroidViewModel(application) {
    private val container = getApplication<App>().container
    // A missing providerId or id becomes an empty string. autoPlay is on only for the exact string
    // "true".
    private val providerId: String = savedStateHandle["providerId"] ?: ""
    private val type: ContentType = MangoRoutes.typeArg(savedStateHandle["type"])
    private val id: String = savedStateHandle["id"] ?: ""
    private val season: Int? = MangoRoutes.numberArg(savedStateHandle["season"])
    private val episode: Int? = MangoRoutes.numberArg(savedStateHandle["episode"])
    // A var because the first automatic pick clears it, so later loads never open the player by
    // themselves.
    private var autoPlay: Boolean = savedStateHandle.get<String>("autoPlay") == "true"
    private var loading: Job? = null

    private val state = MutableStateFlow<SourcesUiState>(SourcesUiState.Loading)
    val uiState: StateFlow<SourcesUiState> = state
    val filter = MutableStateFlow(SourceFilter.ALL)
    val sort = MutableStateFlow(SourceSort.QUALITY)
    private val audioIndex = MutableStateFlow(0)

    // Example: streams tagged English, French and English, plus one untagged, give the tracks Any,
    // English, French. Index 1 keeps the two English streams, and index 0 keeps all four.
    val sourceList: StateFlow<SourceList> = combine(state, filter, sort, audioIndex) { state, filter, sort, audio ->
        val streams = (state as? SourcesUiState.Loaded)?.streams.orEmpty()
        val tracks = listOf("Any") + streams.mapNotNull { it.audioTag }.distinct()
        // Clamps an index left over from an earlier load: index 3 with the tracks Any and English
        // becomes 1.
        val index = audio.coerceIn(0, tracks.lastIndex)
        SourceList(
            streams = streams
                .filter { filter.matches(it) && (index == 0 || it.audioTag == tracks[index]) }
                .sortedWith(sort.comparator),
            audioTracks = tracks,
            audioIndex = index,
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, SourceList(emptyList(), listOf("Any"), 0))

    // Buffered, so a route sent while nobody collects waits. As a received flow, each route
    // reaches one collector once.
    private val playerRoutes = Channel<String>(Channel.BUFFERED)

    /** The player routes to open, one per pick. */
    val openPlayer: Flow<String> = playerRoutes.receiveAsFlow()

    init {
        load()
    }

    fun load() {
        // Cancels a load still running, so an older result can't overwrite a newer one.
        loading?.cancel()
        loading = viewModelScope.launch {
            state.value = SourcesUiState.Loading
            // A failed metadata lookup only costs the title, and loading the streams goes on.
            val title = attempt { ProviderRegistry.meta(providerId, type, id) }.getOrNull()?.title.orEmpty()
            // The recommended stream is the minimum under the ranking, or null when no streams
            // came back. A failure without a message shows its class name.
            state.value = attempt { ProviderRegistry.streams(type, id, season, episode) }.fold(
                onSuccess = { streams -> SourcesUiState.Loaded(title, streams, streams.minWithOrNull(recommendation)) },
                onFailure = { SourcesUiState.Error(it.message ?: it.javaClass.simpleName) },
            )
            val recommended = (state.value as? SourcesUiState.Loaded)?.recommended
            if (autoPlay && recommended != null) {
                // Cleared before picking, so a retry doesn't open the player again.
                autoPlay = false
                pick(recommended)
            }
        }
    }

    fun selectAudio(index: Int) {
        audioIndex.value = index
    }

    fun pick(stream: Stream) {
        viewModelScope.launch {
            // The last source is saved before the route is sent, so if saving throws, no route
            // goes out.
            container.lastSourceRepository.save(LastSource(providerId, id, season, episode, stream.id))
            playerRoutes.send(MangoRoutes.player(providerId, type, id, season, episode, stream.id))
        }
    }
}
