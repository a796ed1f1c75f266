/*
 * Holds the explanation under the mobile data heading, saying a torrent asks before it starts on
 * mobile data or any metered connection by default.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dallevan.app.ui.theme.textSecondary

internal val mobileDataNote: @Composable LazyItemScope.() -> Unit = { Text("A torrent can use a lot of data. By default it asks before starting on mobile data or any metered connection.", color = textSecondary, style = MaterialTheme.typography.bodySmall) }
