/*
 * Draws the tiles zone of the stats list as one lazy item, with TilesBlock(stats) placed inside a
 * StatBlock.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

import com.dallevan.app.data.stats.WatchStats

internal class TilesStatItem(
    private val sidebarFocusRequester: FocusRequester,
    private val stats: WatchStats,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            // The content requester is null, so this block only hands focus via the sidebar
            // requester.
            StatBlock(contentFocusRequester = null, sidebarFocusRequester) {
                TilesBlock(stats)
            }
        }
    }
}
