package com.dallevan.app.ui.browse

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

internal class NavScrollLockConnection(
    private val navRegionFocused: MutableState<Boolean>
) : NestedScrollConnection {
    /**
     * Returning Offset.Zero consumes nothing and passes scroll on; the state is read on every
     * event, so focus changes apply at once.
     */
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        // While the nav region has focus, consume all scroll so the content stays in place.
        if (!navRegionFocused.value) return Offset.Zero
        return available
    }
}
