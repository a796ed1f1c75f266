/*
 * Restores home focus once per flag: with no saved position it focuses the top navigation,
 * otherwise it scrolls the outer list, then the row, to the saved indices before focusing the
 * saved item.
 */
package com.dallevan.app.ui.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

private suspend fun restoreHomeFocus(
    restoreRowIndex: Int?,
    restoreItemIndex: Int?,
    listState: LazyListState,
    restoreRowListState: LazyListState,
    hasRequestedInitialFocus: MutableState<Boolean>,
    restoreFocusRequester: FocusRequester,
    homeNavFocusRequester: FocusRequester,
) {
    if (hasRequestedInitialFocus.value) return
    // The flag is set before any suspension, so later calls do nothing even if this one is
    // cancelled mid-scroll.
    hasRequestedInitialFocus.value = true
    if (restoreRowIndex == null || restoreItemIndex == null) {
        runCatching { homeNavFocusRequester.requestFocus() }
        return
    }
    // Rows sit one below their outer list index, so row 2 is item 3.
    val sectionItemIndex = restoreRowIndex + 1
    if (listState.layoutInfo.visibleItemsInfo.any { it.index == sectionItemIndex }.not()) {
        listState.scrollToItem(sectionItemIndex)
        // Waits a frame so layout reflects the scroll before the row is checked.
        withFrameNanos { }
    }
    if (restoreRowListState.layoutInfo.visibleItemsInfo.any { it.index == restoreItemIndex }.not()) {
        restoreRowListState.scrollToItem(restoreItemIndex)
        withFrameNanos { }
    }
    runCatching { restoreFocusRequester.requestFocus() }
}
