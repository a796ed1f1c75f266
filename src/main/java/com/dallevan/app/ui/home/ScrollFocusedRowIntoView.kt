/*
 * Centres the focused row vertically with an animated scroll, and does nothing when no row is
 * focused or the hero region has focus.
 */
package com.dallevan.app.ui.home

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

private suspend fun scrollFocusedRowIntoView(
    listState: LazyListState,
    focusedRowIndex: MutableState<Int?>,
    heroRegionFocused: MutableState<Boolean>,
) {
    val rowIndex = focusedRowIndex.value ?: return
    if (heroRegionFocused.value) return
    val sectionItemIndex = rowIndex + 1
    val layoutInfo = listState.layoutInfo
    val itemInfo = layoutInfo.visibleItemsInfo.find { it.index == sectionItemIndex }
    if (itemInfo != null) {
        val viewportHeight = layoutInfo.viewportSize.height
        // For example, an item at offset 600 with size 200 in a 1000px viewport gives 700 − 500, a
        // 200px downward scroll.
        val itemCenter = itemInfo.offset + itemInfo.size / 2f
        val viewportCenter = viewportHeight / 2f
        listState.animateScrollBy(itemCenter - viewportCenter)
    } else {
        // An off-screen row has no offset to measure, so it is scrolled to by index instead.
        listState.animateScrollToItem(sectionItemIndex)
    }
}
