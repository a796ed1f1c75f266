/*
 * Shows the closing note of the stats list as small text in the tertiary color with 4 dp padding
 * on each side, and it takes no focus requesters.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dallevan.app.ui.theme.textTertiary

// A plain footnote, not wrapped in a StatBlock.
internal class NoteStatItem(
    private val truncated: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // When truncated is true, the parenthetical goes in before the period, as in "Counted from
        // your watch history (the most recent part of it). A title…".
        Text(
            text = "Counted from your watch history" +
                (if (truncated) " (the most recent part of it)" else "") + ". " +
                "A title you watch again counts once, on the day you last watched it.",
            color = textTertiary,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(horizontal = 4.dp),
        )
    }
}
