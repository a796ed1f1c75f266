/*
 * Renders one titled home section as a horizontally scrolling row of cards, with smaller title and
 * gaps when compact is set. Clicks pass the content back. Focus is reported at two levels: the
 * column reports whether anything inside it holds focus, and each card reports its index when it
 * gains focus. A caller can hand a focus requester to one card by index, take over Up navigation
 * for the whole row, and hoist the scroll state to keep or drive the row position.
 */
package com.dallevan.app.ui.components

import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.HomeSection
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.MangoMotion
import com.dallevan.app.ui.theme.textPrimary

@Composable
fun ContentRow(
    section: HomeSection,
    onItemClick: (Content) -> Unit,
    modifier: Modifier = Modifier,
    onNavigateUpPastRow: (() -> Unit)? = null,
    compact: Boolean = false,
    posterScale: Float = 1f,
    onFocusChange: (Boolean) -> Unit = {},
    firstItemFocusRequester: FocusRequester? = null,
    targetItemIndex: Int = 0,
    onItemFocusChanged: (Int) -> Unit = {},
    listState: LazyListState = rememberLazyListState(),
) {
    // hasFocus stays true while any card inside is focused, so the callback does not flip as focus
    // moves between cards.
    Column(
        modifier = modifier.onFocusChanged { onFocusChange(it.hasFocus) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = section.title,
            modifier = Modifier.padding(
                horizontal = MangoDimens.screenPaddingHorizontal,
                vertical = if (compact) 6.dp else 12.dp,
            ),
            color = textPrimary,
            style = if (compact) {
                MaterialTheme.typography.titleLarge
            } else {
                MaterialTheme.typography.headlineSmall
            },
        )

        val density = LocalDensity.current
        // Keyed on density, so the 20 dp margin is converted to pixels again only when density
        // changes; at density 2.0 it becomes 40 px.
        val bringIntoViewSpec = remember(density) {
            MangoMotion.edgeSafeBringIntoViewSpec(with(density) { 20.dp.toPx() })
        }
        CompositionLocalProvider(LocalBringIntoViewSpec provides bringIntoViewSpec) {
            LazyRow(
                modifier = if (onNavigateUpPastRow != null) {
                    // Every Up key event is consumed; the callback fires on key down only.
                    Modifier.onPreviewKeyEvent { event ->
                        if (event.key == Key.DirectionUp) {
                            if (event.type == KeyEventType.KeyDown) onNavigateUpPastRow()
                            // Consuming key up as well as key down keeps the default focus search
                            // from handling Up itself.
                            true
                        } else {
                            false
                        }
                    }
                } else {
                    // Without a callback, Up keys pass through to the default focus handling.
                    Modifier
                },
                state = listState,
                contentPadding = PaddingValues(horizontal = MangoDimens.screenPaddingHorizontal),
                horizontalArrangement = Arrangement.spacedBy(
                    (if (compact) 12.dp else MangoDimens.cardSpacing) * posterScale,
                ),
            ) {
                // Item keys must be unique within section.items, so duplicate content ids are not
                // allowed here.
                itemsIndexed(section.items, key = { _, content -> content.id }) { index, content ->
                    ContentCard(
                        content = content,
                        onClick = { onItemClick(content) },
                        style = section.style,
                        requester = if (index == targetItemIndex) firstItemFocusRequester else null,
                        compact = compact,
                        scale = posterScale,
                        onFocusChange = { focused ->
                            if (focused) {
                                // Focus loss is not reported, so the last index passed on is the
                                // most recently focused card.
                                onItemFocusChanged(index)
                            }
                        },
                    )
                }
            }
        }
    }
}
