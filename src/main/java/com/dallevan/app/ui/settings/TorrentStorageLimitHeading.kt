/*
 * Holds the Torrent Storage Limit title for a lazy settings list.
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
 * Shares titleMedium and 16.dp top padding with the mobile data and buffer headings, and each file
 * repeats these values instead of sharing them.
 */
internal val torrentStorageLimitHeading: @Composable LazyItemScope.() -> Unit = { Text("Torrent Storage Limit", color = textPrimary, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp)) }
