/*
 * Pages through every active provider's catalogs of one content type and publishes them as browse
 * sections. load rebuilds the catalog pages for the current genre and fetches each first page in
 * parallel. loadMore fetches the next page of every catalog not yet ended. Both publish through
 * loaded, which drops titles an earlier section already showed. These calls share the pages and
 * their item lists, and the loading job keeps them apart: load cancels any running job, while
 * loadMore returns if one is active.
 */
package com.dallevan.app.ui.browse

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dallevan.app.data.model.AddonCatalog
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.ContentType
import com.dallevan.app.data.model.HomeSection
import com.dallevan.app.data.provider.AddonProvider
import com.dallevan.app.data.provider.ProviderRegistry
import com.dallevan.app.data.provider.addonType
import com.dallevan.app.data.provider.attempt
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Browsing one content type: every active provider's catalogs of that type, a page at a time,
 * narrowed to one genre when chosen. A title listed by several catalogs shows once.
 */
open class TypeBrowseViewModel(application: Application, private val contentType: ContentType) :
    AndroidViewModel(application) {

    /** One catalog being paged: what it listed so far, and whether it has more. */
    private class CatalogPage(val provider: AddonProvider, val catalog: AddonCatalog) {
        /**
         * Only ids new to this catalog are appended, so the list's size is also the skip offset of
         * the next request.
         */
        val items = mutableListOf<Content>()
        /**
         * Set when a page adds nothing or its request fails; loadMore then leaves this catalog
         * out.
         */
        var ended = false
    }

    private val state = MutableStateFlow<RowsBrowseUiState>(RowsBrowseUiState.Loading)
    val uiState: StateFlow<RowsBrowseUiState> = state

    /**
     * Genres are collected from every matching catalog before genre narrowing, so the picker keeps
     * all its choices after one is chosen.
     */
    private val genres = MutableStateFlow<List<String>>(emptyList())
    val genreOptions: StateFlow<List<String>> = genres

    private val genre = MutableStateFlow<String?>(null)
    val selectedGenre: StateFlow<String?> = genre

    private var pages: List<CatalogPage> = emptyList()
    private var loading: Job? = null

    init {
        load()
    }

    fun selectGenre(genre: String?) {
        this.genre.value = genre
        load()
    }

    /** Loads the first page of every catalog again. */
    fun load() {
        loading?.cancel()
        loading = viewModelScope.launch {
            state.value = RowsBrowseUiState.Loading
            val catalogs = ProviderRegistry.activeProviders().flatMap { provider ->
                provider.catalogs
                    .filter { it.type == contentType.addonType && !it.requiresExtra }
                    .map { CatalogPage(provider, it) }
            }
            // distinct keeps first-seen order: [Action, Drama] and [Drama, Horror] give [Action,
            // Drama, Horror].
            genres.value = catalogs.flatMap { it.catalog.genres }.distinct()
            // A chosen genre narrows to the catalogs that can filter by it.
            pages = catalogs.filter { genre.value == null || genre.value in it.catalog.genres }
            val failures = fetchNextPages(pages)
            // The result is Error only when every catalog failed. With three pages and two
            // failures it is Loaded, and with no catalogs at all it is Loaded with no sections.
            state.value = if (pages.isNotEmpty() && failures.size == pages.size) {
                RowsBrowseUiState.Error(failures.first().message ?: "Your addons could not be reached")
            } else {
                loaded()
            }
        }
    }

    /** Adds the next page of every catalog that has more; asked for as the grid nears its end. */
    fun loadMore() {
        if (loading?.isActive == true || state.value !is RowsBrowseUiState.Loaded) return
        val open = pages.filterNot { it.ended }
        if (open.isEmpty()) return
        loading = viewModelScope.launch {
            fetchNextPages(open)
            state.value = loaded()
        }
    }

    /** Fetches one more page of each of [pages]; a page that adds nothing ends its catalog. */
    private suspend fun fetchNextPages(pages: List<CatalogPage>): List<Throwable> = coroutineScope {
        pages.map { page ->
            async {
                attempt { page.provider.getCatalog(page.catalog, genre = genre.value, skip = page.items.size) }
                    .onSuccess { next ->
                        val known = page.items.map { it.id }.toSet()
                        // Counting only new ids ends a catalog that repeats itself: with 20 items
                        // held, a page of the same 20 gives nothing fresh, so ended becomes true.
                        val fresh = next.filterNot { it.id in known }
                        page.items += fresh
                        page.ended = fresh.isEmpty()
                    }
                    .onFailure { page.ended = true }
                    .exceptionOrNull()
            }
        }.awaitAll().filterNotNull()
    }

    private fun loaded(): RowsBrowseUiState.Loaded {
        // The seen set is shared across sections in order, so a title stays in the first catalog
        // that lists it and is dropped from later ones. Keying on provider and id keeps equal ids
        // from different providers apart.
        val seen = HashSet<Pair<String?, String>>()
        return RowsBrowseUiState.Loaded(
            pages.map { page ->
                HomeSection(
                    id = "${page.provider.id}|${page.catalog.type}|${page.catalog.id}",
                    title = page.catalog.name,
                    items = page.items.filter { seen.add(it.providerId to it.id) },
                )
            }.filter { it.items.isNotEmpty() },
        )
    }
}

class MoviesViewModel(application: Application) : TypeBrowseViewModel(application, ContentType.MOVIE)
