/*
 * Stores the user's rating of titles, identified by provider and content id, as a JSON list with
 * the latest rating first. toggle is the only writer that adds entries and keeps at most one per
 * title, so feedbackFor can take the first match.
 */
package com.dallevan.app.data.feedback

import android.content.Context
import com.dallevan.app.data.JsonListStore
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.preferencesStore
import com.dallevan.app.data.recommend.Feedback
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.Serializable

/** A title the user rated. */
@Serializable
data class FeedbackEntry(
    val providerId: String?,
    val contentId: String,
    val feedback: Feedback,
    val title: String,
    val posterUrl: String? = null,
)

/** The user's Like / Not for me verdicts, newest first. */
class FeedbackRepository(context: Context) {
    private val store = JsonListStore(context.preferencesStore("mango_feedback"), "entries", FeedbackEntry.serializer())

    val entries: Flow<List<FeedbackEntry>> = store.items

    fun feedbackFor(providerId: String?, contentId: String): Flow<Feedback?> =
        store.items.map { entries -> entries.firstOrNull { it.providerId == providerId && it.contentId == contentId }?.feedback }

    /** Gives [content] the verdict [feedback], or takes it back when the title already has it. */
    suspend fun toggle(content: Content, feedback: Feedback) {
        store.update { entries ->
            val current = entries.firstOrNull { it.providerId == content.providerId && it.contentId == content.id }
            val others = entries - listOfNotNull(current)
            // Example: toggling a title with the verdict it already has drops its entry. Toggling
            // it with the other verdict puts a new entry at the front.
            if (current?.feedback == feedback) others
            else listOf(FeedbackEntry(content.providerId, content.id, feedback, content.title, content.posterUrl)) + others
        }
    }

    /** Takes back the verdicts of [removed]. */
    suspend fun remove(removed: Collection<FeedbackEntry>) {
        // Entries match by full data-class equality, so an entry whose title or poster differs
        // from the given copy stays.
        store.update { entries -> entries - removed.toSet() }
    }
}
