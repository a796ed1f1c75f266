/*
 * Lists the five player menu kinds that onMenuSelected callbacks pass around.
 */
package com.dallevan.app.ui.player

internal enum class VlcMenu {
    AUDIO,
    SUBTITLES,
    SPEED,
    PLAYER,
    EPISODES,
}
