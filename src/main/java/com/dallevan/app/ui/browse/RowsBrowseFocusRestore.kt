package com.dallevan.app.ui.browse

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

/**
 * Scrolls the list back to the top, then restores focus to the selected filter chip or, without a
 * filter bar, to the focused card of the first row (scrolling that row only if the card is not visible).
 */
internal suspend fun restoreRowsFocus(
    listState: LazyListState,
    hasFilterBar: Boolean,
    firstRowListState: LazyListState,
    clampedFocusedItemIndex: Int,
    filterChipFocusRequesters: List<FocusRequester>,
    selectedFilterIndex: Int,
    firstCardFocusRequester: FocusRequester
) {
    // Scroll the outer list to the top before any focus request, so focus lands on the first row
    // or filter bar at the start.
    listState.scrollToItem(0, 0)
    if (hasFilterBar) {
        // An out-of-range index or a failed focus request is swallowed, and focus stays where it
        // was.
        runCatching { filterChipFocusRequesters[selectedFilterIndex].requestFocus() }
    } else {
        val index = clampedFocusedItemIndex
        val inView = firstRowListState.layoutInfo.visibleItemsInfo.any { it.index == index }
        // Animate only when the card is off-screen; a visible card leaves the row where it is.
        if (!inView) {
            firstRowListState.animateScrollToItem(index)
        }
        runCatching { firstCardFocusRequester.requestFocus() }
    }
}
