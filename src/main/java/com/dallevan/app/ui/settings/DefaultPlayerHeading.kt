/*
 * Holds the title line shown above the default player setting in a lazy settings list.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dallevan.app.ui.theme.textPrimary

/**
 * Its LazyItemScope receiver matches the content type that a lazy list item expects.
 */
internal val defaultPlayerHeading: @Composable LazyItemScope.() -> Unit = { Text("Default Player", color = textPrimary, style = MaterialTheme.typography.titleMedium) }
