/*
 * Draws the heat zone of the stats list as one lazy item, wrapping HeatBlock(stats) in a
 * StatBlock.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

import com.dallevan.app.data.stats.WatchStats

internal class HeatStatItem(
    private val sidebarFocusRequester: FocusRequester,
    private val stats: WatchStats,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            // Passing null for content focus leaves this block tied only to the sidebar requester.
            StatBlock(contentFocusRequester = null, sidebarFocusRequester) {
                HeatBlock(stats)
            }
        }
    }
}
