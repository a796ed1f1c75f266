package com.dallevan.app.ui.mobile

import androidx.compose.runtime.mutableIntStateOf

/**
 * Mutable backing store for the current window width, written by
 * [ProvideMobileMetrics] during composition and read by nested Composables.
 */
object MobileMetrics {
    /**
     * Starts at 400, which maps to Compact, until the first update.
     */
    private val widthDpState = mutableIntStateOf(400)

    val widthDp: Int get() = widthDpState.intValue
    /**
     * Reads the state, so callers recompose when the width changes.
     */
    val windowClass: WindowClass get() = WindowClass.forWidthDp(widthDpState.intValue)
    val isCompact: Boolean get() = windowClass == WindowClass.Compact

    internal fun update(widthDp: Int) {
        if (widthDpState.intValue != widthDp) widthDpState.intValue = widthDp
    }
}
