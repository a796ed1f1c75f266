package com.dallevan.app.ui.player

import androidx.compose.runtime.DisposableEffectResult

internal class LifecycleObserverDisposable(
    private val lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    private val observer: androidx.lifecycle.LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Stops the observer from receiving further lifecycle events from this owner.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
