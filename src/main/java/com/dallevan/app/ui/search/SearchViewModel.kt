/*
 * Searches the search-capable catalogs of the active providers and publishes progress as
 * SearchUiState. Typed queries wait for a pause while submitted ones run at once, and both go
 * through start, which cancels the running search so only the latest query updates state. Each
 * catalog answers in its own child coroutine, and its results are merged, deduplicated and
 * published as they arrive. Recent searches are read from and written to the search history
 * repository.
 */
package com.dallevan.app.ui.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dallevan.app.App
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.ContentType
import com.dallevan.app.data.provider.ProviderRegistry
import com.dallevan.app.data.provider.attempt
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

sealed class SearchUiState {
    data object Idle : SearchUiState()
    data object Searching : SearchUiState()
    /** Results so far; [loading] while some sources have not answered yet. */
    data class Results(val movies: List<Content>, val tvShows: List<Content>, val loading: Boolean) : SearchUiState()
    data class NoResults(val query: String) : SearchUiState()
    data class Error(val message: String) : SearchUiState()
}

/** Searches the search catalogs of every active provider, movies and series apart. */
class SearchViewModel(application: Application) : AndroidViewModel(application) {
    private val history = getApplication<App>().container.searchHistoryRepository
    private val state = MutableStateFlow<SearchUiState>(SearchUiState.Idle)
    val uiState: StateFlow<SearchUiState> = state

    /**
     * Eagerly starts collecting when the view model is built, so the list is ready when the screen
     * reads it; it is empty until history emits.
     */
    val recents: StateFlow<List<String>> = history.recents.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private var searching: Job? = null

    /** Searches as the user types, once typing pauses. */
    fun onQueryChanged(query: String) {
        start(query, pause = TYPING_PAUSE_MS)
    }

    /** Searches for [query] now. */
    fun submit(query: String) {
        start(query, pause = 0)
    }

    /** Keeps [query] among the recent searches. */
    fun rememberSearch(query: String) {
        viewModelScope.launch { history.remember(query) }
    }

    fun clearRecents() {
        viewModelScope.launch { history.clear() }
    }

    private fun start(query: String, pause: Long) {
        // Cancelling first means each keystroke within the 350 ms pause drops the waiting search,
        // so quickly typing "ab" searches only "ab". A blank query goes straight to Idle without
        // launching anything.
        searching?.cancel()
        if (query.isBlank()) {
            state.value = SearchUiState.Idle
            return
        }
        searching = viewModelScope.launch {
            delay(pause)
            search(query.trim())
        }
    }

    /**
     * coroutineScope keeps the per-catalog children under the launched job, so cancelling that job
     * also stops every pending catalog request.
     */
    private suspend fun search(query: String) = coroutineScope {
        state.value = SearchUiState.Searching
        val searches = ProviderRegistry.activeProviders().flatMap { provider ->
            provider.catalogs.filter { it.supportsSearch }.map { provider to it }
        }
        if (searches.isEmpty()) {
            state.value = SearchUiState.Error("None of your addons can search. Install one that does in Settings.")
            return@coroutineScope
        }
        val movies = mutableListOf<Content>()
        val tvShows = mutableListOf<Content>()
        val failures = mutableListOf<Throwable>()
        var answered = 0
        // Each source's results show as soon as it answers; this coroutine's dispatcher runs the
        // updates one at a time.
        searches.map { (provider, catalog) ->
            launch {
                attempt { provider.getCatalog(catalog, search = query) }
                    .onSuccess { found ->
                        found.forEach { content ->
                            val list = if (content.type == ContentType.MOVIE) movies else tvShows
                            // Duplicates are found by provider id and content id across all
                            // catalogs; any type other than MOVIE goes to tvShows.
                            if (list.none { it.providerId == content.providerId && it.id == content.id }) list += content
                        }
                    }
                    .onFailure { failures += it }
                answered++
                state.value = when {
                    // Any result wins over the other states. loading stays true until every
                    // catalog has answered, and toList gives the state a copy that later additions
                    // do not change.
                    movies.isNotEmpty() || tvShows.isNotEmpty() ->
                        SearchUiState.Results(movies.toList(), tvShows.toList(), loading = answered < searches.size)
                    answered < searches.size -> SearchUiState.Searching
                    // Error appears only when every catalog failed, using the first failure's
                    // message. For example, with three catalogs, two failures and one empty answer
                    // end in NoResults.
                    failures.size == searches.size -> SearchUiState.Error(failures.first().message ?: "Search failed")
                    else -> SearchUiState.NoResults(query)
                }
            }
        }
    }

    private companion object {
        const val TYPING_PAUSE_MS = 350L
    }
}
