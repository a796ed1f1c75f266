/*
 * Draws the split zone of the stats list as one lazy item, putting SplitBlock(stats) inside a
 * StatBlock.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

import com.dallevan.app.data.stats.WatchStats

internal class SplitStatItem(
    private val sidebarFocusRequester: FocusRequester,
    private val stats: WatchStats,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            // With null for content focus, the block is linked only to the sidebar requester.
            StatBlock(contentFocusRequester = null, sidebarFocusRequester) {
                SplitBlock(stats)
            }
        }
    }
}
