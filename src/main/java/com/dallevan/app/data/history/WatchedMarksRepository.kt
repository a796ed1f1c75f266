/*
 * Stores watched marks as a JSON list. A mark with a null episode stands for the whole title, and
 * every other mark stands for one episode. Title and episode marks are independent, so marking a
 * title does not mark its episodes.
 */
package com.dallevan.app.data.history

import android.content.Context
import com.dallevan.app.data.JsonListStore
import com.dallevan.app.data.preferencesStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.Serializable

/** A title, or one episode of it (as an [episodeKey]), that the user marked watched. */
@Serializable
data class WatchedMark(val providerId: String?, val contentId: String, val episode: String? = null)

/** The watched marks the user sets on this device. */
class WatchedMarksRepository(context: Context) {
    private val store = JsonListStore(context.preferencesStore("mango_watched_marks"), "marks", WatchedMark.serializer())

    /**
     * Looks only for the title mark; marked episodes alone do not make this true.
     */
    fun isWatched(providerId: String?, contentId: String): Flow<Boolean> =
        store.items.map { marks -> WatchedMark(providerId, contentId) in marks }

    /** The marked episodes of a title, as [episodeKey]s. */
    fun watchedEpisodes(providerId: String?, contentId: String): Flow<Set<String>> = store.items.map { marks ->
        marks.filter { it.providerId == providerId && it.contentId == contentId }.mapNotNull { it.episode }.toSet()
    }

    /** Marks or unmarks the title, or with [episodes] each of those episodes. */
    suspend fun set(providerId: String?, contentId: String, watched: Boolean, episodes: List<String?> = listOf(null)) {
        val changed = episodes.map { WatchedMark(providerId, contentId, it) }
        // Removing the given marks before adding them back keeps each mark once, and unmarking
        // something that was never marked changes nothing.
        store.update { marks -> (marks - changed.toSet()) + if (watched) changed else emptyList() }
    }
}
