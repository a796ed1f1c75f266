/*
 * Shows a message as one lazy-list item, in secondary text color and body-large type, inset by the
 * screen's horizontal padding and 32 dp above and below.
 */
package com.dallevan.app.ui.browse

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.textSecondary

/**
 * The LazyItemScope receiver means this can only be called inside a lazy list item; the body does
 * not use the scope.
 */
@Composable
internal fun LazyItemScope.EmptyMessageItem(emptyMessage: String) {
    Text(
        text = emptyMessage,
        modifier = Modifier.padding(horizontal = MangoDimens.screenPaddingHorizontal, vertical = 32.dp),
        color = textSecondary,
        style = MaterialTheme.typography.bodyLarge,
    )
}
