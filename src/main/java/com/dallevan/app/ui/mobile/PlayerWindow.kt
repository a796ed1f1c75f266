/*
 * Switches the host activity between a landscape mode with hidden bars and the normal mode, from
 * inside composition. The effect is keyed on enabled, so it runs again only when the flag changes.
 */
package com.dallevan.app.ui.mobile

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Force landscape and suppress system bars while [enabled] is true.
 * Otherwise allows any user-permitted orientation and shows the system bars.
 */
@Composable
internal fun PlayerWindowEffect(enabled: Boolean) {
    // Nothing is changed when the context of the composition is not an Activity.
    val activity = LocalContext.current as? Activity ?: return
    DisposableEffect(enabled) {
        val controller = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        if (enabled) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            // While the bars are hidden, a swipe shows them for a short time.
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
        onDispose {}
    }
}
