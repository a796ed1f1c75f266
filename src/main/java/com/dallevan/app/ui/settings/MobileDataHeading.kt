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
 * The 16.dp top padding separates this heading from the section above it, while the Default Player
 * heading has no padding.
 */
internal val mobileDataHeading: @Composable LazyItemScope.() -> Unit = { Text("Torrents on Mobile Data", color = textPrimary, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp)) }
