/*
 * Brings the focused row to the middle of the viewport. It scrolls smoothly by offset when the row
 * is visible and scrolls to it by index otherwise.
 */
package com.dallevan.app.ui.browse

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

/** LaunchedEffect body for [RowsBrowseLoadedContent]: center focused row when not in nav region. */
internal suspend fun FocusedRowScroller(
    listState: LazyListState,
    focusedRowIndex: MutableState<Int?>,
    navRegionFocused: MutableState<Boolean>,
) {
    val focusedRow = focusedRowIndex.value ?: return
    if (navRegionFocused.value) return
    // The list has one item ahead of the rows, so row 2 is list item 3.
    val focusedListIndex = focusedRow + 1
    val itemInfo = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == focusedListIndex }
    if (itemInfo != null) {
        // Example: viewport 1000 px tall, item offset 600 and size 200 give a center at 700, so
        // the list scrolls by 200.
        val viewportCenter = listState.layoutInfo.viewportSize.height / 2f
        val itemCenter = itemInfo.offset + itemInfo.size / 2f
        listState.animateScrollBy(itemCenter - viewportCenter)
    } else {
        listState.animateScrollToItem(focusedListIndex)
    }
}
