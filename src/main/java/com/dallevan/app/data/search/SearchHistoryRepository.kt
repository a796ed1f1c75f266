/*
 * Keeps the most recent search terms as a JSON list in a preferences store, capped at twenty, and
 * exposes them as a Flow.
 */
package com.dallevan.app.data.search

import android.content.Context
import com.dallevan.app.data.JsonListStore
import com.dallevan.app.data.preferencesStore
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.serializer

/** The user's recent search terms, newest first, each once. */
class SearchHistoryRepository(context: Context) {
    private val store = JsonListStore(context.preferencesStore("mango_search_history"), "recent_searches", String.serializer())

    val recents: Flow<List<String>> = store.items

    /** Puts [term] first; an earlier use of it (in any letter case) is dropped. */
    suspend fun remember(term: String) {
        val trimmed = term.trim()
        // Blank input is not stored.
        if (trimmed.isEmpty()) return
        // With [Dune, alien], remembering "Alien" gives [Alien, Dune]: the old lower-case entry
        // goes and the new spelling leads. Once the list holds 20 terms, each new one pushes the
        // oldest off.
        store.update { terms -> (listOf(trimmed) + terms.filterNot { it.equals(trimmed, ignoreCase = true) }).take(MAX_RECENTS) }
    }

    suspend fun clear() = store.clear()

    private companion object {
        const val MAX_RECENTS = 20
    }
}
