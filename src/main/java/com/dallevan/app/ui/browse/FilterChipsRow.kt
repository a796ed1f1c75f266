/*
 * Lays out one horizontal row with a filter pill for each option. The pill whose index equals
 * selectedFilterIndex is marked selected, and selecting a pill reports its index through
 * onFilterSelected. A preview key handler on the Row sees Up presses before the pills do. It sets
 * navRegionFocused and then starts moveFocusToNavRegion on the caller's coroutine scope.
 */
package com.dallevan.app.ui.browse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

import com.dallevan.app.ui.components.FilterPill
import com.dallevan.app.ui.theme.MangoDimens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.FilterChipsRow(
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    navRegionFocused: MutableState<Boolean>,
    navFocusRequester: FocusRequester,
    filterOptions: List<String>,
    selectedFilterIndex: Int,
    onFilterSelected: (Int) -> Unit,
    filterChipFocusRequesters: List<FocusRequester>,
) {
    // Every Up event is consumed; only key-down moves focus to the nav region.
    val onPreviewKey =
        remember(coroutineScope, listState) {
            { event: KeyEvent ->
                if (event.key == Key.DirectionUp) {
                    // Key-up and other non-down Up events are still consumed below, so the pills
                    // never react to the release either.
                    if (event.type == KeyEventType.KeyDown) {
                        // The flag is set before the coroutine is launched, so it is already true
                        // while focus moves; FocusedRowScroller returns early while it is true.
                        navRegionFocused.value = true
                        // moveFocusToNavRegion suspends, so it runs in a coroutine instead of
                        // inside the synchronous key callback.
                        coroutineScope.launch {
                            moveFocusToNavRegion(listState, navFocusRequester)
                        }
                    }
                    // Returning true consumes the event; false lets every other key pass on to the
                    // focused pill.
                    true
                } else {
                    false
                }
            }
        }
    Row(
        modifier =
            Modifier
                .padding(horizontal = MangoDimens.screenPaddingHorizontal, vertical = 8.dp)
                .onPreviewKeyEvent(onPreviewKey),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // filterChipFocusRequesters needs at least one entry per option, or indexing throws; a
        // selectedFilterIndex out of range simply leaves no pill selected.
        filterOptions.forEachIndexed { index, option ->
            FilterPill(
                label = option,
                selected = index == selectedFilterIndex,
                onSelect = { onFilterSelected(index) },
                focusRequester = filterChipFocusRequesters[index],
            )
        }
    }
}
