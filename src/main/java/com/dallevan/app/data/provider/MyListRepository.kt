/*
 * Keeps My List as a JSON list in a preferences store and exposes it as a Flow. The list changes
 * only through toggle and clear.
 */
package com.dallevan.app.data.provider

import android.content.Context
import com.dallevan.app.data.JsonListStore
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.ContentType
import com.dallevan.app.data.preferencesStore
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.Serializable

/** A title on My List. */
@Serializable
data class SavedListItem(
    val id: String,
    val providerId: String?,
    val type: ContentType,
    val title: String,
    val posterUrl: String? = null,
)

/** The titles the user saved to My List, newest first. */
class MyListRepository(context: Context) {
    private val store = JsonListStore(context.preferencesStore("mango_my_list"), "saved_titles", SavedListItem.serializer())

    val items: Flow<List<SavedListItem>> = store.items

    /** Saves [content], or takes it off the list when it is already there. */
    suspend fun toggle(content: Content) {
        store.update { items ->
            if (items.any { it.id == content.id }) {
                items.filterNot { it.id == content.id }
            } else {
                // New titles go to the front, which keeps the list newest first.
                listOf(SavedListItem(content.id, content.providerId, content.type, content.title, content.posterUrl)) + items
            }
        }
    }

    suspend fun clear() = store.clear()
}
