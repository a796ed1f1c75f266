/*
 * Builds the body of a lazy-grid item that shows one message in the secondary text colour and the
 * large body style.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dallevan.app.ui.theme.textSecondary

/**
 * Returns the lambda without composing anything. The message fills the cell's width, with 48 dp of
 * padding above and below.
 */
internal fun EmptyMessageContent(emptyMessage: String): @Composable LazyGridItemScope.() -> Unit =
    {
        Text(
            text = emptyMessage,
            color = textSecondary,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 48.dp),
        )
    }
