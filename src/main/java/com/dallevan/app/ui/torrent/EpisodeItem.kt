/*
 * Draws one episode of a lazy list as a rounded, clickable row. The episode is looked up by index
 * in the list held at construction and shown as a fixed-width number label beside its title.
 * Tapping the row hands that episode to the callback.
 */
package com.dallevan.app.ui.torrent

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.dallevan.app.data.model.Episode
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.mangoSurface
import com.dallevan.app.ui.theme.textPrimary

/**
 * Holds the episode list and the tap callback so invoke can run once per index; an index outside
 * items makes the lookup throw.
 */
internal class EpisodeItem(
    private val items: List<Episode>,
    private val onChoose: (Episode) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val e = items[index]
        // The click lambda is remembered per callback and episode, so recomposition reuses it
        // until either changes; clip precedes background so the fill follows the rounded corners.
        Row(verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(mangoSurface)
                .clickable(onClick = remember(onChoose, e) { { onChoose(e) } })
                .padding(horizontal = 12.dp, vertical = 12.dp)
        ) {
            // A fixed 44 dp width keeps titles in one column, so "E7" and "E12" take the same
            // space.
            Text(
                text = "E${e.episodeNumber}",
                style = MaterialTheme.typography.labelLarge,
                color = arcAccent,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.width(44.dp),
            )
            // A blank title falls back to the number, so episode 3 titled " " shows "Episode 3";
            // longer titles stop after two lines with an ellipsis.
            Text(
                text = e.title.ifBlank { "Episode ${e.episodeNumber}" },
                style = MaterialTheme.typography.bodyMedium,
                color = textPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
