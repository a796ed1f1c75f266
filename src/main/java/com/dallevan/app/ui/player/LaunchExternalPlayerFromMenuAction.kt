/*
 * Wraps launchExternalPlayerFromMenu as a no-argument callback, so a menu entry can trigger it. It
 * stores the same six values as the non-menu launch action.
 */
package com.dallevan.app.ui.player

import androidx.compose.runtime.MutableState
import com.dallevan.app.data.model.Stream

internal class LaunchExternalPlayerFromMenuAction(
    val stream: Stream,
    val context: android.content.Context,
    private val playAction: (Boolean, Boolean, String?, String) -> Unit,
    val phase: PlaybackPhase,
    private val visibleState: MutableState<Boolean>,
    private val playingState: MutableState<Boolean>
) : Function0<Unit> {
    /**
     * The arguments are forwarded in the same order as the constructor; the two
     * MutableState<Boolean> values could be swapped without any compiler error.
     */
    override fun invoke() {
        launchExternalPlayerFromMenu(stream, context, playAction, phase, visibleState, playingState)
    }
}
