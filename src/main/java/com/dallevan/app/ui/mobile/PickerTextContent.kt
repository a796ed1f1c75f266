/*
 * Wraps a fixed label string as a no-argument composable so it can be passed where a content slot
 * is expected.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

// Single-line picker entry text, ellipsized when too long.
private class PickerTextContent(
    private val text: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Long labels are cut off with an ellipsis instead of wrapping, so each entry stays one
        // line tall.
        Text(
            text = text,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
