/*
 * Brings the requested grid row into view, then moves focus to the topmost control above the grid:
 * the header if present, else the selected filter chip, else the sort bar.
 */
package com.dallevan.app.ui.browse

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal suspend fun scrollAndFocusGridRow(
    listState: LazyListState,
    targetRowIndex: MutableState<Int>,
    hasHeader: Boolean,
    headerFocusRequester: FocusRequester,
    hasFilterBar: Boolean,
    filterChipFocusRequesters: List<FocusRequester>,
    selectedFilterIndex: Int,
    sortBarFocusRequester: FocusRequester,
) {
    // Row 0 maps to list item 2, after the title and sort bar.
    val listItem = targetRowIndex.value + 2 // +2 for title + sort bar items
    val layoutInfo = listState.layoutInfo
    val isVisible = layoutInfo.visibleItemsInfo.any { it.index == listItem }
    if (!isVisible) {
        // This call suspends until the scroll ends, so the focus request below runs afterward.
        listState.animateScrollToItem(listItem)
    }
    // Any failure here is swallowed, including an out-of-range selectedFilterIndex.
    runCatching {
        when {
            hasHeader -> headerFocusRequester.requestFocus()
            hasFilterBar -> filterChipFocusRequesters[selectedFilterIndex].requestFocus()
            else -> sortBarFocusRequester.requestFocus()
        }
    }
}
