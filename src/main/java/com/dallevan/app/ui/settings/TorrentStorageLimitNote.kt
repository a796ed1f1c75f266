/*
 * Holds the note under the storage limit heading, saying the limit is per torrent, that played
 * data is dropped to stay under it, and that all of it is deleted when watching stops.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dallevan.app.ui.theme.textSecondary

internal val torrentStorageLimitNote: @Composable LazyItemScope.() -> Unit = { Text("The most temporary space one torrent may use. Played data is dropped to stay under it, and it is all deleted when you stop watching.", color = textSecondary, style = MaterialTheme.typography.bodySmall) }
