/*
 * Holds the explanation that goes with the default player title, saying when the default applies
 * and that a title remembers a player picked from Choose Player.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dallevan.app.ui.theme.textSecondary

/**
 * The secondary color and bodySmall style set it apart from the titleMedium heading.
 */
internal val defaultPlayerNote: @Composable LazyItemScope.() -> Unit = { Text("The player a title opens in the first time. Pick another from the player's Choose Player button and that title remembers it.", color = textSecondary, style = MaterialTheme.typography.bodySmall) }
