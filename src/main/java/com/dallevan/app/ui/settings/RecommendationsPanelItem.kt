/*
 * Renders the reset-preferences entry of a lazy settings list as a two-step flow driven by a
 * caller-owned confirming flag. The first pill only sets the flag, and the confirm row then hands
 * the liked and disliked entries to onReset or backs out.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.dallevan.app.data.feedback.FeedbackEntry
import com.dallevan.app.ui.theme.textPrimary

/** Reset control — one-click with a calm inline confirm so it never wipes by
 *  accident. */
@Composable
internal fun LazyItemScope.RecommendationsPanelItem(
    requester: FocusRequester,
    total: Int,
    confirming: MutableState<Boolean>,
    onReset: (List<Map.Entry<String, FeedbackEntry>>) -> Unit,
    liked: List<Map.Entry<String, FeedbackEntry>>,
    disliked: List<Map.Entry<String, FeedbackEntry>>
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            "Reset preferences",
            color = textPrimary,
            style = MaterialTheme.typography.titleMedium
        )
        ReadBlock(requester) {
            Text("Clears all $total likes and dislikes so recommendations start fresh.")
        }
        // The flag is checked before total, so an open confirm row stays on screen even if total
        // falls to zero meanwhile.
        if (confirming.value) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Liked entries come before disliked ones, so 3 liked and 2 disliked give onReset
                // a five-item list. The flag is cleared after onReset runs, which returns the item
                // to its idle view.
                RecsPill(
                    "Yes, reset",
                    selected = false,
                    onClick = {
                        onReset(liked + disliked)
                        confirming.value = false
                    },
                    onFocus = null,
                    focusRequester = requester
                )
                // Cancel gets no focus requester, so requester stays on the "Yes, reset" pill.
                RecsPill(
                    "Cancel",
                    selected = false,
                    onClick = { confirming.value = false },
                    onFocus = null,
                    focusRequester = null
                )
            }
        } else if (total > 0) {
            // When total is 0 and no confirm is open, no pill is shown, leaving only the title and
            // text.
            RecsPill(
                "Reset preferences",
                selected = false,
                onClick = { confirming.value = true },
                onFocus = null,
                focusRequester = requester
            )
        }
    }
}
