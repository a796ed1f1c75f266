/*
 * Keeps a most-recent-first list of unfinished titles, one entry per provider and content id, in a
 * JSON list in DataStore.
 */
package com.dallevan.app.data.history

import android.content.Context
import com.dallevan.app.data.JsonListStore
import com.dallevan.app.data.model.ContentType
import com.dallevan.app.data.preferencesStore
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.Serializable

/** A title the user started and did not finish: where playback stopped, and the stream it used. */
@Serializable
data class ContinueWatchingEntry(
    val providerId: String,
    val contentId: String,
    val type: ContentType,
    val title: String,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val positionMs: Long,
    val durationMs: Long,
    val streamId: String? = null,
)

/** The unfinished titles, most recently watched first. */
class ContinueWatchingRepository(context: Context) {
    private val store = JsonListStore(context.preferencesStore("mango_continue_watching"), "entries", ContinueWatchingEntry.serializer())

    val entries: Flow<List<ContinueWatchingEntry>> = store.items

    /** Records where playback of a title stopped; it moves to the front. */
    suspend fun save(entry: ContinueWatchingEntry) {
        // The key leaves out season and episode, so a show holds a single entry: saving S1E3 and
        // then S1E4 leaves only the S1E4 entry, at the front.
        store.update { entries ->
            listOf(entry) + entries.filterNot { it.providerId == entry.providerId && it.contentId == entry.contentId }
        }
    }

    /** Takes a finished title off the list. */
    suspend fun remove(providerId: String, contentId: String) {
        // Removes by key alone, whatever episode or position the entry held.
        store.update { entries -> entries.filterNot { it.providerId == providerId && it.contentId == contentId } }
    }

    suspend fun clear() = store.clear()
}
