/*
 * Draws a one-line control bar for a source list: a scrolling row of filter pills, optionally led
 * by an audio-track selector, then a sort pill and an optional torrent pill. The selected filter
 * and sort come in from the caller, and each change goes back out through the matching callback,
 * so the bar holds no state of its own.
 */
package com.dallevan.app.ui.sources

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.dallevan.app.ui.components.FilterPill
import com.dallevan.app.ui.components.TvFocusSurface
import com.dallevan.app.ui.theme.mangoSurfaceHigh
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary

@Composable
fun SourceFilterBar(
    selectedFilter: SourceFilter,
    onFilterChange: (SourceFilter) -> Unit,
    selectedSort: SourceSort,
    onSortChange: (SourceSort) -> Unit,
    modifier: Modifier = Modifier,
    audioLabel: String? = null,
    audioTracks: List<String> = emptyList(),
    audioIndex: Int = 0,
    audioEnabled: Boolean = false,
    onAudioSelected: (Int) -> Unit = {},
    onTorrentClick: (() -> Unit)? = null,
) {
    // Giving the LazyRow weight(1f) means it only gets the width left after the sort and torrent
    // pills, so those two stay visible while the filter pills scroll.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LazyRow(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(horizontal = 6.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The audio selector is shown only when a label is given. Its track list defaults to
            // empty and it starts disabled unless audioEnabled is passed.
            if (audioLabel != null) {
                // The fixed "audio" key gives this leading item its own stable identity among the
                // filter items that follow it.
                item(key = "audio") {
                    AudioFilterItem(
                        selectedLabel = audioLabel,
                        tracks = audioTracks,
                        selectedIndex = audioIndex,
                        onSelected = onAudioSelected,
                        enabled = audioEnabled,
                    )
                }
            }
            // There is one pill per SourceFilter entry, in declaration order, and only the one
            // equal to selectedFilter is drawn as selected.
            items(SourceFilter.entries) { filter ->
                FilterPill(
                    label = filter.label,
                    selected = filter == selectedFilter,
                    onClick = { onFilterChange(filter) },
                )
            }
        }

        Spacer(Modifier.width(10.dp))

        // Each click sends selectedSort.next() to the caller. The label only updates once the
        // caller passes that value back in.
        SortPill(selectedSort, onClick = { onSortChange(selectedSort.next()) })

        // The spacer sits inside this check, so no trailing gap is left when there is no torrent
        // callback.
        if (onTorrentClick != null) {
            Spacer(Modifier.width(6.dp))
            FilterPill(label = "+ Torrent", selected = false, onClick = onTorrentClick)
        }
    }
}

@Composable
private fun SortPill(sort: SourceSort, onClick: () -> Unit) {
    // The 50 percent corner radius turns the surface into a pill.
    val shape = RoundedCornerShape(50)
    TvFocusSurface(
        onClick = onClick,
        shape = shape,
        unfocusedColor = mangoSurfaceHigh,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 11.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Long sort labels are cut off at the edge on a single line, with no ellipsis.
            Text(
                text = "Sort by: ${sort.label}",
                color = textPrimary,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Clip,
            )
            Spacer(Modifier.width(5.dp))
            Icon(
                imageVector = Icons.Filled.ExpandMore,
                contentDescription = "Change sort order",
                modifier = Modifier.width(14.dp),
                tint = textSecondary,
            )
        }
    }
}
