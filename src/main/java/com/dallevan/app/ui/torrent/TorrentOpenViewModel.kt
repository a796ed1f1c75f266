/*
 * Waits for the first torrent in the shared inbox, turns its name into a search query, and
 * searches every searchable catalog of every active provider in parallel. A chosen show is fetched
 * again with its seasons. Every route carries the inbox's fixed stream id in place of an addon
 * stream.
 */
package com.dallevan.app.ui.torrent

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.ContentType
import com.dallevan.app.data.provider.ProviderRegistry
import com.dallevan.app.data.provider.attempt
import com.dallevan.app.data.torrent.platform.IncomingTorrent
import com.dallevan.app.data.torrent.platform.IncomingTorrentInbox
import com.dallevan.app.navigation.MangoRoutes
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

sealed class TorrentTitles {
    data object Searching : TorrentTitles()
    data class Found(val titles: List<Content>) : TorrentTitles()
    data class Error(val message: String) : TorrentTitles()
}

/**
 * Marks where the title ends: a season or episode tag, "Season", "Complete", a year from 1900 to
 * 2099, or a resolution such as 1080p. It matches whole words only, in any case.
 */
private val TITLE_END = Regex("\\b(S\\d{1,2}(E\\d{1,3})?|Season|Complete|(19|20)\\d{2}|\\d{3,4}p)\\b", RegexOption.IGNORE_CASE)

/** The title a torrent's name starts with: "Some.Show.S01E02.1080p" gives "Some Show". */
internal fun titleQueryOf(label: String): String {
    // Dots and underscores become spaces before bracketed groups are removed, so "[Grp]_Film_2020"
    // becomes "Film 2020" and then the query "Film".
    val words = label.replace(Regex("[._]+"), " ").replace(Regex("\\[[^]]*]"), " ").trim()
    // When the marker is at the start, the empty result falls back to the whole cleaned name:
    // "2012.Film" searches for "2012 Film".
    return words.take(TITLE_END.find(words)?.range?.first ?: words.length).trim().ifEmpty { words }
}

/**
 * The torrent another app handed over ([IncomingTorrentInbox]) and the titles of the active
 * providers its name matches; the title the user says it is, with its seasons when it is a show.
 */
class TorrentOpenViewModel(application: Application) : AndroidViewModel(application) {
    val pending: StateFlow<IncomingTorrent?> = IncomingTorrentInbox.pending
    private val results = MutableStateFlow<TorrentTitles>(TorrentTitles.Searching)
    val titles: StateFlow<TorrentTitles> = results
    private val picked = MutableStateFlow<Content?>(null)

    /** The title chosen, with its seasons. */
    val chosen: StateFlow<Content?> = picked

    init {
        // Only the first pending torrent is searched for. A later one starts no new search in this
        // view model.
        viewModelScope.launch { search(titleQueryOf(pending.filterNotNull().first().label)) }
    }

    private suspend fun search(query: String) = coroutineScope {
        val answers = ProviderRegistry.activeProviders().flatMap { provider ->
            provider.catalogs.filter { it.supportsSearch }.map { catalog -> async { attempt { provider.getCatalog(catalog, search = query) } } }
        }.awaitAll()
        // The result is an error only when at least one search ran and all of them failed. With no
        // searchable catalogs, it is an empty Found.
        results.value = if (answers.isNotEmpty() && answers.all { it.isFailure }) {
            TorrentTitles.Error(answers.first().exceptionOrNull()?.message ?: "The search failed")
        } else {
            // Drops repeats of the same provider and id so the screen's list keys stay unique.
            TorrentTitles.Found(answers.flatMap { it.getOrDefault(emptyList()) }.distinctBy { it.providerId to it.id })
        }
    }

    /** A movie is played as it is; a show first shows its seasons. */
    fun choose(title: Content, onConsumed: (String) -> Unit) {
        // A movie needs no episode, so its route has null season and episode, and no metadata is
        // fetched.
        if (title.type == ContentType.MOVIE) return onConsumed(routeFor(title, null, null))
        viewModelScope.launch {
            // Without a providerId, the metadata can't be looked up, and nothing happens.
            val providerId = title.providerId ?: return@launch
            // If the lookup fails, the search result itself is chosen, and episodes show only if
            // it has seasons.
            picked.value = attempt { ProviderRegistry.meta(providerId, title.type, title.id) }.getOrDefault(title)
        }
    }

    /** The player of [title]'s episode, with the pending torrent as its stream. */
    fun routeFor(title: Content, season: Int?, episode: Int?): String =
        MangoRoutes.player(title.providerId.orEmpty(), title.type, title.id, season, episode, IncomingTorrentInbox.STREAM_ID)
}
