/*
 * Holds the explanation under the Torrent Buffer heading, saying how far ahead a torrent is
 * fetched and what a larger buffer costs in storage and data.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dallevan.app.ui.theme.textSecondary

internal val torrentBufferNote: @Composable LazyItemScope.() -> Unit = { Text("How far ahead of the picture a torrent is fetched. A larger buffer rides out slow patches but uses more storage and data.", color = textSecondary, style = MaterialTheme.typography.bodySmall) }
