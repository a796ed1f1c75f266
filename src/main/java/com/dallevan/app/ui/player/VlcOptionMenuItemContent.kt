/*
 * Renders one row of a list of text options, marking the row whose index equals selectedIndex with
 * a check icon. Rows are addressed by position: the label is read from items at the given index
 * and a tap reports that same index back through onSelect, so labels may repeat without ambiguity.
 */
package com.dallevan.app.ui.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.textPrimary

class VlcOptionMenuItemContent(
    private val items: List<String>,
    private val onSelect: (Int) -> Unit,
    private val selectedIndex: Int
) {
    // One option row; the selected row shows a check mark.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so callers must only pass indices below items.size.
        val label = items[index]
        // clickable comes before padding, so the whole padded area reacts to taps, not just the
        // text.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onSelect(index) }
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the label take all leftover width, which keeps the check icon at the
            // row's end.
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                color = textPrimary,
                style = MaterialTheme.typography.bodyLarge
            )
            // At most one row matches; a selectedIndex outside the list, such as -1, marks none.
            if (index == selectedIndex) {
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = "Selected",
                    tint = arcAccent
                )
            }
        }
    }
}
