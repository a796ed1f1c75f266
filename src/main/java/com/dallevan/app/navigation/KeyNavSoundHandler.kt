package com.dallevan.app.navigation

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import com.dallevan.app.AppContainer

/**
 * Plays the nav click sound on D-pad direction key-downs while the player is not active.
 * Sound-only: always returns false so every event passes through.
 */
internal class KeyNavSoundHandler(
    private val isPlayerActive: Boolean,
    private val container: AppContainer,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // isPlayerActive is fixed when the handler is built, so a change in player state needs a
        // new handler. Only key-down counts, so a press and release play one sound.
        if (!isPlayerActive &&
            event.type == KeyEventType.KeyDown &&
            (event.key == Key.DirectionUp || event.key == Key.DirectionDown ||
                event.key == Key.DirectionLeft || event.key == Key.DirectionRight)
        ) {
            container.uiSoundPlayer.playNav()
        }
        return false
    }
}
