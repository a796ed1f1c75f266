package com.dallevan.app.ui.mobile

/** Default content type of the grid: every item maps to null. */
internal fun GridItemNoContentType(): (Any?) -> Nothing? =
    { _: Any? -> null }
