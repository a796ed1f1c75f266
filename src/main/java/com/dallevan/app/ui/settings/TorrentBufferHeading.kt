/*
 * Holds the Torrent Buffer title for a lazy settings list, styled like the other section headings.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dallevan.app.ui.theme.textPrimary

/**
 * Its 16.dp top padding matches the mobile data and storage limit headings.
 */
internal val torrentBufferHeading: @Composable LazyItemScope.() -> Unit = { Text("Torrent Buffer", color = textPrimary, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp)) }
