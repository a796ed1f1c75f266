package com.dallevan.app.ui.mobile

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

/** Material3 WindowSizeClass approximation by window width. */
enum class WindowClass {
    Compact,
    Medium,
    Expanded;

    companion object {
        /**
         * Bands are 600 and 840 dp. For example, 599 is Compact, 600 is Medium and 840 is
         * Expanded.
         */
        fun forWidthDp(widthDp: Int): WindowClass = when {
            widthDp < 600 -> Compact
            widthDp < 840 -> Medium
            else -> Expanded
        }
    }
}

/**
 * Updates [MobileMetrics] from the current configuration width so nested
 * Composables can read it without passing it down explicitly, then shows [content].
 */
@Composable
internal fun ProvideMobileMetrics(content: @Composable () -> Unit) {
    val widthDp = LocalConfiguration.current.screenWidthDp
    // Written before content runs, so nested readers see this width in the same pass.
    MobileMetrics.update(widthDp)
    content()
}
