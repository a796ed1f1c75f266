package com.dallevan.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

import com.dallevan.app.data.stats.WatchStats

// Each stats zone is its own lazy item. The hero is the only one that gets the content focus
// requester; the others pass null.
internal class HeroStatItem(
    private val contentFocusRequester: FocusRequester,
    private val sidebarFocusRequester: FocusRequester,
    private val stats: WatchStats,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            // Every zone's StatBlock gets the same sidebar requester. Only this zone also gets a
            // content requester, and the constructor type keeps it non-null.
            StatBlock(contentFocusRequester, sidebarFocusRequester) { HeroBlock(stats) }
        }
    }
}
