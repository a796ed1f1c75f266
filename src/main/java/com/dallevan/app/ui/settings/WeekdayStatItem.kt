/*
 * Draws the weekday zone of the stats list as one lazy item, with WeekdayBlock(stats) placed
 * inside a StatBlock.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

import com.dallevan.app.data.stats.WatchStats

internal class WeekdayStatItem(
    private val sidebarFocusRequester: FocusRequester,
    private val stats: WatchStats,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // with(scope) makes the lazy item scope the receiver for the StatBlock call below.
        with(scope) {
            StatBlock(contentFocusRequester = null, sidebarFocusRequester) {
                WeekdayBlock(stats)
            }
        }
    }
}
