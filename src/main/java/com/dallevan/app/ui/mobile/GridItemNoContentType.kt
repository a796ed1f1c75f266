package com.dallevan.app.ui.mobile

/** Default per-item lambda of the grid: every item maps to null. */
internal fun NullItemKey(): (Any?) -> Nothing? =
    { _: Any? -> null }
