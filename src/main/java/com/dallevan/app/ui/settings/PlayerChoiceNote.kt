/*
 * Holds a note comparing VLC with the built-in player, in the same secondary color and bodySmall
 * style as the other notes.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dallevan.app.ui.theme.textSecondary

/**
 * This is the only note here with top padding, and its 4.dp leaves a small gap above it.
 */
internal val playerChoiceNote: @Composable LazyItemScope.() -> Unit = { Text("VLC plays almost any file but has simpler controls. The built-in player has the full controls, next episode and surround settings.", color = textSecondary, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp)) }
