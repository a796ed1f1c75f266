/*
 * Exposes bumpInteraction as a no-argument callback that is bound to one shared interaction tick
 * state.
 */
package com.dallevan.app.ui.player

import androidx.compose.runtime.MutableIntState

internal class PlaybackBumpInteraction(
    private val interactionTickDelegate: MutableIntState
) : Function0<Unit> {
    override fun invoke() {
        bumpInteraction(interactionTickDelegate)
    }
}
