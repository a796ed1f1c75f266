/*
 * Binds the focus-zone state and the interaction tick to onFocusZoneChanged, leaving a callback
 * that needs only the new PlayerFocusZone.
 */
package com.dallevan.app.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class PlaybackFocusZoneChanged(
    private val focusZoneDelegate: MutableState<PlayerFocusZone>,
    private val interactionTickDelegate: MutableIntState
) : Function1<PlayerFocusZone, Unit> {
    override fun invoke(zone: PlayerFocusZone) {
        onFocusZoneChanged(focusZoneDelegate, interactionTickDelegate, zone)
    }
}
