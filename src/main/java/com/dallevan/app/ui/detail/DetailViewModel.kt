/*
 * Backs a title's detail screen: it loads the meta from ProviderRegistry, then a row of similar
 * titles, and joins in live flows for the watched mark, My List, feedback, Plus, the resume entry
 * and last-picked streams. A matching stash is shown as Success at once, and a Success on screen
 * is never replaced by Loading or Error. Episode marks go to the backend when signed in and to
 * on-device marks otherwise; the remote set changes at once and is fetched again after the
 * reports.
 */
package com.dallevan.app.ui.detail

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dallevan.app.App
import com.dallevan.app.data.history.ContinueWatchingEntry
import com.dallevan.app.data.history.episodeKey
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.ContentType
import com.dallevan.app.data.model.Episode
import com.dallevan.app.data.model.Season
import com.dallevan.app.data.network.ProgressReport
import com.dallevan.app.data.provider.ProviderRegistry
import com.dallevan.app.data.provider.attempt
import com.dallevan.app.data.provider.contentTypeOf
import com.dallevan.app.data.recommend.Feedback
import com.dallevan.app.navigation.MangoRoutes
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Success carries the meta and the similar titles, which stay empty until the second step of load
 * finishes.
 */
sealed class DetailUiState {
    data object Loading : DetailUiState()
    data class Error(val message: String) : DetailUiState()
    data class Success(val content: Content, val similar: List<Content>) : DetailUiState()
}

sealed class TrailerState {
    data object Loading : TrailerState()
    data class Found(val youtubeVideoId: String) : TrailerState()
    data object NotFound : TrailerState()
}

sealed class ReleaseDateState {
    data object Idle : ReleaseDateState()
    data object Loading : ReleaseDateState()
    data class Found(val releaseDate: String) : ReleaseDateState()
    data object NotFound : ReleaseDateState()
}

/** "12 Mar 2021" from the meta's ISO date; null when it is not one. */
fun formatReleaseDate(releaseDate: String): String? =
    runCatching { LocalDate.parse(releaseDate.take(10)).format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.getDefault())) }
        .getOrNull()

/**
 * A title's page, from the route's providerId, type and id: the provider's meta (shown at once
 * from what [PendingDetailCache] holds), titles of the same genre from the same provider, and
 * the user's marks on it.
 */
class DetailViewModel(application: Application, savedStateHandle: SavedStateHandle) : AndroidViewModel(application) {
    private val container = getApplication<App>().container
    private val providerId: String = savedStateHandle["providerId"] ?: ""
    private val type: ContentType = MangoRoutes.typeArg(savedStateHandle["type"])
    private val id: String = savedStateHandle["id"] ?: ""
    // Used only when providerId, type and id all match, so a stash left by another title is
    // ignored; nothing here clears it.
    private val stashed = PendingDetailCache.pending?.takeIf { it.providerId == providerId && it.type == type && it.id == id }
    // Starts as Success with no similar titles when a stash matched, else Loading.
    private val loaded = MutableStateFlow<DetailUiState>(stashed?.let { DetailUiState.Success(it, emptyList()) } ?: DetailUiState.Loading)
    private var loading: Job? = null
    private val remoteWatched = MutableStateFlow<Set<String>>(emptySet())

    // Starts false, so until the session flow emits, the user counts as a guest.
    private val signedIn: StateFlow<Boolean> = container.authRepository.session.map { it != null }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // Lays the watched flag from watchedMarksRepository over the loaded content, so a toggle
    // updates the page without fetching meta again; other states pass through.
    val uiState: StateFlow<DetailUiState> =
        combine(loaded, container.watchedMarksRepository.isWatched(providerId, id)) { state, watched ->
            if (state is DetailUiState.Success) state.copy(content = state.content.copy(watched = watched)) else state
        }.stateIn(viewModelScope, SharingStarted.Eagerly, loaded.value)

    private val inMyList: StateFlow<Boolean> = container.myListRepository.items
        .map { items -> items.any { it.id == id } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val feedback: StateFlow<Feedback?> = container.feedbackRepository.feedbackFor(providerId, id)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val hasPlus: StateFlow<Boolean> = container.plusRepository.hasPlus.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val resumeEntry: StateFlow<ContinueWatchingEntry?> = container.continueWatchingRepository.entries
        .map { entries -> entries.firstOrNull { it.providerId == providerId && it.contentId == id } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The finished episodes: the backend's history when signed in, else the marks on this device. */
    val watchedEpisodes: StateFlow<Set<String>> =
        combine(signedIn, remoteWatched, container.watchedMarksRepository.watchedEpisodes(providerId, id)) { signedIn, remote, local ->
            if (signedIn) remote else local
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    private val trailer = MutableStateFlow<TrailerState>(TrailerState.Loading)
    val trailerState: StateFlow<TrailerState> = trailer

    private val releaseDate = MutableStateFlow<ReleaseDateState>(ReleaseDateState.Idle)
    val releaseDateState: StateFlow<ReleaseDateState> = releaseDate

    private val lastSources = container.lastSourceRepository.sources.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // load starts the meta fetch, the Plus refresh runs beside it with its result dropped, and the
    // remote history fetch starts last.
    init {
        load()
        viewModelScope.launch { attempt { container.plusRepository.refresh() } }
        refreshRemoteWatched()
    }

    fun load() {
        loading?.cancel()
        loading = viewModelScope.launch {
            // A Success already on screen, from the stash or an earlier load, stays during a
            // reload instead of flashing Loading.
            if (loaded.value !is DetailUiState.Success) loaded.value = DetailUiState.Loading
            releaseDate.value = ReleaseDateState.Loading
            attempt { ProviderRegistry.meta(providerId, type, id) }.onSuccess { content ->
                loaded.value = DetailUiState.Success(content, emptyList())
                trailer.value = content.trailerYoutubeId?.let { TrailerState.Found(it) } ?: TrailerState.NotFound
                releaseDate.value = content.releaseDate?.let { ReleaseDateState.Found(it) } ?: ReleaseDateState.NotFound
                loaded.value = DetailUiState.Success(content, similarTo(content))
            }.onFailure { e ->
                trailer.value = TrailerState.NotFound
                releaseDate.value = ReleaseDateState.NotFound
                // Error only replaces a non-Success, so a failed reload keeps the page and only
                // trailer and release date turn NotFound; with no message the class name is shown,
                // such as IOException.
                if (loaded.value !is DetailUiState.Success) loaded.value = DetailUiState.Error(e.message ?: e.javaClass.simpleName)
            }
        }
    }

    fun isInMyList(): StateFlow<Boolean> = inMyList

    fun toggleMyList() {
        // Does nothing until meta has loaded, since toggle takes the whole Content.
        val content = (loaded.value as? DetailUiState.Success)?.content ?: return
        viewModelScope.launch { container.myListRepository.toggle(content) }
    }

    fun toggleWatched() {
        viewModelScope.launch { container.watchedMarksRepository.set(providerId, id, !uiStateWatched()) }
    }

    fun toggleFeedback(feedback: Feedback) {
        val content = (loaded.value as? DetailUiState.Success)?.content ?: return
        viewModelScope.launch { container.feedbackRepository.toggle(content, feedback) }
    }

    fun setEpisodeWatched(episode: Episode, watched: Boolean) = setWatched(listOf(episode), watched)

    fun setSeasonWatched(season: Season, watched: Boolean) = setWatched(season.episodes, watched)

    /** Runs [action] for a signed-in user; a guest is asked to sign in instead. */
    fun requireAccount(action: () -> Unit) {
        // A guest's action never runs; a sign-in request is emitted to guestGate instead.
        if (signedIn.value) action() else container.guestGate.signInRequests.tryEmit(Unit)
    }

    /** The stream picked last for this title's [season] and [episode], if any. */
    fun lastStreamIdFor(season: Int?, episode: Int?): String? = lastSources.value.firstOrNull {
        // All four must match exactly, so a movie's call with null season and episode matches only
        // entries whose numbers are also null.
        it.providerId == providerId && it.contentId == id && it.seasonNumber == season && it.episodeNumber == episode
    }?.streamId

    private fun uiStateWatched(): Boolean = (uiState.value as? DetailUiState.Success)?.content?.watched == true

    /** Signed in, the marks go to the backend's history as finished (or unfinished) episodes; else they stay on this device. */
    private fun setWatched(episodes: List<Episode>, watched: Boolean) {
        viewModelScope.launch {
            val keys = episodes.map { episodeKey(it.seasonNumber, it.episodeNumber) }
            // A guest's change touches only the marks on this device, with no network call.
            if (!signedIn.value) {
                container.watchedMarksRepository.set(providerId, id, watched, keys)
                return@launch
            }
            // The remote set changes first so the screen shows the tap before the backend answers.
            remoteWatched.value = if (watched) remoteWatched.value + keys else remoteWatched.value - keys.toSet()
            attempt {
                // A session that cannot be refreshed, or a missing token, ends the reports
                // quietly.
                if (!container.authRepository.ensureFreshSession()) return@attempt
                val token = container.authRepository.getCurrentSession()?.accessToken ?: return@attempt
                // Every episode is reported with the title's runtime as its duration, or 0 with
                // none; 45 minutes gives 2,700,000 ms, sent as the position when watched and 0
                // when not.
                val durationMs = ((uiState.value as? DetailUiState.Success)?.content?.runtimeMinutes ?: 0) * 60_000L
                // The reports run one after another in one attempt block, so an exception from one
                // skips the rest.
                episodes.forEach {
                    container.playbackProgressApiClient.reportProgress(
                        token,
                        ProgressReport(providerId, id, type.name, it.seasonNumber, it.episodeNumber,
                            positionMs = if (watched) durationMs else 0, durationMs = durationMs, completed = watched),
                    )
                }
            }
            // Runs whether or not the reports went through, replacing the set with the backend's
            // on success.
            refreshRemoteWatched()
        }
    }

    private fun refreshRemoteWatched() {
        viewModelScope.launch {
            // Movies skip the fetch; first() waits for the session's current value, unlike
            // signedIn, which may still hold its false start.
            if (type == ContentType.TV_SHOW && container.authRepository.session.first() != null) {
                attempt { container.episodeHistoryRepository.watchedEpisodes(providerId, id) }.onSuccess { remoteWatched.value = it }
            }
        }
    }

    /** Titles of the same type and first genre from the same provider's first catalog that lists them. */
    private suspend fun similarTo(content: Content): List<Content> {
        // No similar titles when this provider is no longer active.
        val provider = ProviderRegistry.activeProviders().firstOrNull { it.id == providerId } ?: return emptyList()
        val genre = content.genres.firstOrNull()?.name
        // The first catalog of the same type that needs no extra; the genre filter applies only
        // when that catalog lists the genre, else the catalog is fetched unfiltered.
        val catalog = provider.catalogs.firstOrNull { contentTypeOf(it.type) == content.type && !it.requiresExtra } ?: return emptyList()
        // The title itself is dropped and at most SIMILAR_COUNT kept; a failed fetch yields an
        // empty row.
        return attempt { provider.getCatalog(catalog, genre = genre?.takeIf { it in catalog.genres }) }
            .getOrDefault(emptyList())
            .filter { it.id != content.id }
            .take(SIMILAR_COUNT)
    }

    private companion object {
        const val SIMILAR_COUNT = 12
    }
}
