/*
 * Keeps one remembered stream per title and episode, newest first, in a JSON list in DataStore.
 */
package com.dallevan.app.data.player

import android.content.Context
import com.dallevan.app.data.JsonListStore
import com.dallevan.app.data.preferencesStore
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.Serializable

/** The stream picked last for a title, or for one episode of it. */
@Serializable
data class LastSource(
    val providerId: String,
    val contentId: String,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val streamId: String,
)

/** The stream the user last picked for each title and episode, so Play can open it again. */
class LastSourceRepository(context: Context) {
    private val store = JsonListStore(context.preferencesStore("mango_last_source"), "sources", LastSource.serializer())

    val sources: Flow<List<LastSource>> = store.items

    suspend fun save(source: LastSource) {
        store.update { sources ->
            listOf(source) + sources.filterNot {
                // All four fields form the key, so each episode keeps its own choice. A movie,
                // with null season and episode, keeps one.
                it.providerId == source.providerId && it.contentId == source.contentId &&
                    it.seasonNumber == source.seasonNumber && it.episodeNumber == source.episodeNumber
            }
        }
    }
}
