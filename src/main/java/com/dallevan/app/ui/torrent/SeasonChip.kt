/*
 * Draws each season as a pill-shaped chip whose colors show whether it is selected. The selection
 * is a shared MutableIntState holding the chosen index; it is read during composition and set when
 * a chip is tapped, so chips reading the same state recompose when the choice moves.
 */
package com.dallevan.app.ui.torrent

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.dallevan.app.data.model.Season
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.mangoSurface
import com.dallevan.app.ui.theme.textPrimary

internal class SeasonChip(
    private val seasons: List<Season>,
    private val seasonIndex: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Selection is by list position, not season number; for example, seasonIndex 0 highlights
        // the first chip.
        val selected = seasonIndex.intValue == index
        // Blank names fall back to "Season N"; RoundedCornerShape(50) means 50 percent corners,
        // which gives fully rounded ends.
        Text(text = seasons[index].name.ifBlank { "Season ${seasons[index].seasonNumber}" },
            style = MaterialTheme.typography.labelLarge,
            color = if (selected) mangoBackground else textPrimary,
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(if (selected) arcAccent else mangoSurface)
                .clickable(onClick = remember(seasonIndex, index) { { seasonIndex.intValue = index } })
                .padding(horizontal = 14.dp, vertical = 8.dp)
        )
    }
}
