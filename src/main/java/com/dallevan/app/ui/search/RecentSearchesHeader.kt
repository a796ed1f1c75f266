/*
 * Draws a full-width grid header row with a bold title and a tappable "Clear" label that asks the
 * view model to clear its recent searches. As an extension of LazyGridItemScope, it can only be
 * called from inside a grid item.
 */
package com.dallevan.app.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dallevan.app.ui.theme.arcCyan
import com.dallevan.app.ui.theme.textPrimary

/** A "Recent searches" header with a trailing "Clear" action that clears the recent searches. */
@Composable
private fun LazyGridItemScope.RecentSearchesHeader(viewModel: SearchViewModel) {
    // fillMaxWidth lets the weighted title push the label to the row's right edge.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // weight(1f) gives the title whatever width the label leaves, so a long title cannot push
        // the label out.
        Text("Recent searches", color = textPrimary, fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
        // Padding comes after clickable, so the 8dp and 12dp padding lies inside the tap area and
        // enlarges it.
        Text(
            "Clear", color = arcCyan, style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.clickable { viewModel.clearRecents() }
                .padding(horizontal = 8.dp, vertical = 12.dp),
        )
    }
}
