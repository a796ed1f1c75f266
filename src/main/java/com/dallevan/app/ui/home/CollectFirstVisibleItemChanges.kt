/*
 * Observes the home list's scroll position and passes each change to ScrollToTopOnHeroFocus for as
 * long as the calling coroutine runs.
 */
package com.dallevan.app.ui.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

private suspend fun collectFirstVisibleItemChanges(
    listState: LazyListState,
    heroRegionFocused: MutableState<Boolean>,
) {
    snapshotFlow {
        // Pairing the index with the offset makes the flow also emit when scrolling stays within
        // the first item.
        listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset
    }.collect(ScrollToTopOnHeroFocus(listState = listState, heroRegionFocused = heroRegionFocused))
}
