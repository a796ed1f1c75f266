/*
 * Collects scroll positions and, while the hero region has focus, jumps the list back to item 0
 * whenever the index or the offset is not zero.
 */
package com.dallevan.app.ui.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/** 히어로 영역에 포커스가 있는데 목록이 맨 위가 아니면 맨 위로 스크롤. */
internal class ScrollToTopOnHeroFocus(
    private val listState: LazyListState,
    private val heroRegionFocused: MutableState<Boolean>,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (index, offset) = value
        // Positions reported while focus is elsewhere are ignored.
        if (heroRegionFocused.value.not()) return
        if (index != 0 || offset != 0) {
            listState.scrollToItem(0)
        }
    }
}
