/*
 * Builds the home screen's state: every catalog of the active providers is fetched in parallel and
 * turned into rows plus a few hero picks, with a Continue Watching row from the user's entries put
 * first. Catalogs sit in their own flow, so entries can change the first row without a refetch. A
 * change in the set of provider ids starts a fresh load, which cancels any load still running.
 */
package com.dallevan.app.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dallevan.app.App
import com.dallevan.app.data.history.ContinueWatchingEntry
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.HomeSection
import com.dallevan.app.data.model.RowStyle
import com.dallevan.app.data.model.WatchProgress
import com.dallevan.app.data.provider.AddonProvider
import com.dallevan.app.data.provider.ProviderRegistry
import com.dallevan.app.data.provider.attempt
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

sealed class HomeUiState {
    data object Loading : HomeUiState()
    data class Error(val message: String) : HomeUiState()
    /** No addon is installed or enabled, or none lists anything. */
    data object Empty : HomeUiState()
    data class Success(val heroItems: List<Content>, val sections: List<HomeSection>) : HomeUiState()
}

/** Home: one row per catalog of the active providers, after the user's Continue Watching. */
class HomeViewModel(application: Application) : AndroidViewModel(application) {
    private val container = getApplication<App>().container
    private val catalogs = MutableStateFlow<HomeUiState>(HomeUiState.Loading)
    private var loading: Job? = null

    /**
     * Continue Watching is added only to Success and only when entries exist; Loading, Error and
     * Empty pass through, so the row is hidden until some catalog loads.
     */
    val uiState: StateFlow<HomeUiState> =
        combine(catalogs, container.continueWatchingRepository.entries) { state, entries ->
            if (state is HomeUiState.Success && entries.isNotEmpty()) {
                state.copy(sections = listOf(continueWatchingSection(entries)) + state.sections)
            } else {
                state
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, HomeUiState.Loading)

    /** The ids of the titles on My List. */
    val savedIds: StateFlow<Set<String>> = container.myListRepository.items
        .map { items -> items.map { it.id }.toSet() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    init {
        // Loads again whenever an addon is installed, switched on or off, or removed.
        viewModelScope.launch {
            // Reacts only when the list of ids changes, order included; this collector is the only
            // load started from init.
            ProviderRegistry.providers.map { providers -> providers.map { it.id } }.distinctUntilChanged().collect { load() }
        }
    }

    fun load() {
        loading?.cancel()
        loading = viewModelScope.launch {
            // Every reload shows Loading first, so old rows are cleared rather than kept while
            // fetching.
            catalogs.value = HomeUiState.Loading
            catalogs.value = loadCatalogs(ProviderRegistry.activeProviders())
        }
    }

    fun toggleMyList(content: Content) {
        viewModelScope.launch { container.myListRepository.toggle(content) }
    }

    /**
     * coroutineScope waits for every fetch; each runs in attempt, so one failed catalog gives an
     * empty row plus its error instead of ending the rest.
     */
    private suspend fun loadCatalogs(providers: List<AddonProvider>): HomeUiState = coroutineScope {
        val rows = providers.flatMap { provider ->
            provider.catalogs.filterNot { it.requiresExtra }.map { catalog ->
                async {
                    val items = attempt { provider.getCatalog(catalog) }
                    // The row id joins provider id, catalog type and catalog id with bars, such as
                    // p|movie|top.
                    HomeSection("${provider.id}|${catalog.type}|${catalog.id}", catalog.name, items.getOrDefault(emptyList())) to
                        items.exceptionOrNull()
                }
            }
        }.awaitAll()
        // Rows with no items are dropped, failed or not. The hero takes the first two items of
        // each row, drops repeats by provider and id and keeps five: rows [a1, a2, a3] and [b1,
        // a1] give a1, a2, b1.
        val sections = rows.map { it.first }.filter { it.items.isNotEmpty() }
        when {
            // Error only when every catalog failed, with the first row's message or a fixed text;
            // with no providers the rows are empty and the state is Empty, and some failures
            // beside some items still give Success.
            rows.isNotEmpty() && rows.all { it.second != null } ->
                HomeUiState.Error(rows.first().second?.message ?: "Your addons could not be reached")
            sections.isEmpty() -> HomeUiState.Empty
            else -> HomeUiState.Success(
                heroItems = sections.flatMap { it.items.take(2) }.distinctBy { it.providerId to it.id }.take(5),
                sections = sections,
            )
        }
    }

    /**
     * Fraction is position over duration, clamped to 0..1 and 0 when duration is not positive: 30
     * of 120 minutes gives 0.25.
     */
    private fun continueWatchingSection(entries: List<ContinueWatchingEntry>) = HomeSection(
        id = "continue_watching",
        title = "Continue Watching",
        style = RowStyle.CONTINUE_WATCHING,
        items = entries.map { entry ->
            Content(
                id = entry.contentId,
                providerId = entry.providerId,
                type = entry.type,
                title = entry.title,
                posterUrl = entry.posterUrl,
                backdropUrl = entry.backdropUrl,
                watchProgress = WatchProgress(
                    fraction = if (entry.durationMs > 0) (entry.positionMs.toFloat() / entry.durationMs).coerceIn(0f, 1f) else 0f,
                    seasonNumber = entry.seasonNumber,
                    episodeNumber = entry.episodeNumber,
                ),
            )
        },
    )
}
