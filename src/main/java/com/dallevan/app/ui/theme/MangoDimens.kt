/*
 * Supplies layout sizes that follow the window class. Each getter calls pick, which reads
 * MobileMetrics.windowClass on every access, so a size reflects the current class rather than one
 * fixed at startup. Corner radii and the touch target are the same for every class.
 */
package com.dallevan.app.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dallevan.app.ui.mobile.MobileMetrics
import com.dallevan.app.ui.mobile.WindowClass

/**
 * Responsive layout dimensions for phone and tablet.
 * Use these via MangoDimens in composables; values follow the current window class from [MobileMetrics].
 */
object MangoDimens {
    /**
     * Because the when is used as an expression with no else branch, it must cover every
     * WindowClass case, so a new case needs a branch here.
     */
    private fun <T> pick(compact: T, medium: T, expanded: T): T =
        when (MobileMetrics.windowClass) {
            WindowClass.Compact -> compact
            WindowClass.Medium -> medium
            WindowClass.Expanded -> expanded
        }

    val screenPaddingHorizontal: Dp get() = pick(compact = 16.dp, medium = 24.dp, expanded = 32.dp)
    val screenPaddingVertical: Dp get() = pick(compact = 12.dp, medium = 16.dp, expanded = 24.dp)

    val navBarHeight: Dp get() = pick(compact = 56.dp, medium = 60.dp, expanded = 64.dp)

    val posterWidth: Dp get() = pick(compact = 112.dp, medium = 136.dp, expanded = 160.dp)
    /**
     * Posters keep a 2:3 width to height ratio at every class, for example 112 by 168 on compact.
     */
    val posterHeight: Dp get() = pick(compact = 168.dp, medium = 204.dp, expanded = 240.dp)

    val continueWatchingWidth: Dp get() = pick(compact = 224.dp, medium = 272.dp, expanded = 320.dp)
    /**
     * These cards keep a 16:9 ratio: 224 by 126, 272 by 153 and 320 by 180.
     */
    val continueWatchingHeight: Dp get() = pick(compact = 126.dp, medium = 153.dp, expanded = 180.dp)

    val rowSpacing: Dp get() = pick(compact = 12.dp, medium = 16.dp, expanded = 20.dp)
    val cardSpacing: Dp get() = pick(compact = 10.dp, medium = 12.dp, expanded = 14.dp)

    val cardCornerRadius: Dp get() = 10.dp
    val buttonCornerRadius: Dp get() = 10.dp
    val touchTarget: Dp get() = 48.dp
}
