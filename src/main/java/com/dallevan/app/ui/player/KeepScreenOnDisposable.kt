/*
 * Turns the view's keep-screen-on flag off when the Compose effect that returned this object is
 * disposed.
 */
package com.dallevan.app.ui.player

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

internal class KeepScreenOnDisposable(
    private val view: View
) : DisposableEffectResult {
    override fun dispose() {
        view.keepScreenOn = false
    }
}
