/*
 * Adds the rated titles to an enclosing lazy list as one item: either a note that depends on the
 * tab, or a caption above a sideways row of posters. The caller filters shown beforehand, and this
 * code only reads tab. Each poster passes its id and feedback back through onRemove.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.dallevan.app.data.feedback.FeedbackEntry
import com.dallevan.app.data.provider.SavedListItem
import com.dallevan.app.ui.theme.textSecondary
import com.dallevan.app.ui.theme.textTertiary

/** The list of rated titles (or an empty note), under the pill row. */
internal fun LazyListScope.ratedItemsSection(
    shown: List<Map.Entry<String, FeedbackEntry>>,
    tab: MutableState<RatingTab>,
    list: List<SavedListItem>,
    sidebarFocusRequester: FocusRequester,
    onRemove: (String, FeedbackEntry) -> Unit,
) {
    // With no entries, the message follows the selected tab, so switching pills changes the text
    // even when both lists are empty.
    if (shown.isEmpty()) {
        item {
            Text(
                text =
                    if (tab.value == RatingTab.LIKED) {
                        "Nothing liked yet. Press Like on any movie or show and it shows up here."
                    } else {
                        "Nothing marked Not for me yet. Those titles, and ones like them, are left out of your picks."
                    },
                color = textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    } else {
        // The caption and the row share one outer item, so the outer list scrolls past them as a
        // block while the row scrolls sideways.
        item {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = "Tap a title to remove its rating.",
                    color = textTertiary,
                    style = MaterialTheme.typography.labelMedium,
                )
                Spacer(modifier = Modifier.height(8.dp))
                // Posters in a horizontal row.
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Items are keyed by the entry's id, so each id may appear only once in shown,
                    // because Compose rejects duplicate lazy keys.
                    itemsIndexed(shown, key = { _, it -> it.key }) { index, entry ->
                        val id = entry.key
                        val fb = entry.value
                        // The poster comes from the URL stored with the feedback, then from a
                        // saved list item with the same id, then from metahubPoster(id).
                        val poster = fb.posterUrl
                            ?: list.firstOrNull { it.id == id }?.posterUrl
                            ?: metahubPoster(id)
                        // Only the first poster gets the sidebar requester as its left target, so
                        // moving left from the row's start can reach the sidebar.
                        RatedPoster(
                            id = id,
                            fb = fb,
                            posterUrl = poster,
                            liked = tab.value == RatingTab.LIKED,
                            leftFocusRequester = if (index == 0) sidebarFocusRequester else null,
                        ) { onRemove(id, fb) }
                    }
                }
            }
        }
    }
}
