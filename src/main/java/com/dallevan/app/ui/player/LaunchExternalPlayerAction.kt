/*
 * Wraps launchExternalPlayer as a no-argument callback. It captures the stream, context, record
 * callback, phase and two mutable states, and passes them on when invoked.
 */
package com.dallevan.app.ui.player

import androidx.compose.runtime.MutableState
import com.dallevan.app.data.model.Stream

internal class LaunchExternalPlayerAction(
    val stream: Stream,
    val context: android.content.Context,
    private val playAction: (Boolean, Boolean, String?, String) -> Unit,
    val phase: PlaybackPhase,
    private val visibleState: MutableState<Boolean>,
    private val playingState: MutableState<Boolean>
) : Function0<Unit> {
    /**
     * Phase is the value captured when this instance was built, not a value read when the callback
     * runs.
     */
    override fun invoke() {
        launchExternalPlayer(stream, context, playAction, phase, visibleState, playingState)
    }
}
