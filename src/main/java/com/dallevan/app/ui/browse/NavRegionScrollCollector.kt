/*
 * Consumes pairs of ints; while the nav-region flag is true and either value is nonzero, it jumps
 * the list back to item 0 at offset 0.
 */
package com.dallevan.app.ui.browse

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class NavRegionScrollCollector(
    private val listState: LazyListState,
    private val navRegionFocused: MutableState<Boolean>,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        if (navRegionFocused.value && (value.first != 0 || value.second != 0)) {
            listState.scrollToItem(0, 0)
        }
    }
}
