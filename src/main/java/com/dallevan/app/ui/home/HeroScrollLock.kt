package com.dallevan.app.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

internal class HeroScrollLock(
    private val heroRegionFocused: MutableState<Boolean>,
) : NestedScrollConnection {
    // While the hero region has focus, all scroll is consumed so the column stays in place.
    override fun onPreScroll(
        available: Offset,
        source: NestedScrollSource,
    ): Offset {
        // Returning all of available consumes it before the column scrolls; Offset.Zero leaves
        // scrolling unchanged.
        return if (heroRegionFocused.value) available else Offset.Zero
    }
}
