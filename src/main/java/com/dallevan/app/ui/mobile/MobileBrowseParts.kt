/*
 * Small composables for the mobile browse grid: a title header with an optional caller-supplied
 * action, a chip row for the catalogue sort, and grid items for an empty message and a single
 * poster. The last two build a composable from EmptyMessageContent or ItemContent and invoke it at
 * once. For the poster, the one Content is wrapped in a list and index 0 is asked for.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dallevan.app.data.model.Content
import com.dallevan.app.ui.browse.BrowseHeaderFocus
import com.dallevan.app.ui.browse.CatalogSort
import com.dallevan.app.ui.theme.textPrimary

/** The browse grid's title, with the caller's header action (such as a genre picker) below it. */
@Composable
internal fun BrowseHeader(screenTitle: String, header: (@Composable (BrowseHeaderFocus) -> Unit)?, focus: BrowseHeaderFocus) {
    Column {
        Text(screenTitle, color = textPrimary, style = MaterialTheme.typography.headlineLarge)
        if (header != null) {
            Spacer(Modifier.height(12.dp))
            header(focus)
        }
    }
}

@Composable
internal fun SortChips(sort: CatalogSort, onSort: (CatalogSort) -> Unit) {
    // A chip's index and the CatalogSort ordinal line up because the labels are taken from
    // CatalogSort.entries in declaration order. The selected chip is therefore sort.ordinal, and a
    // tapped index maps back through entries[it].
    ChipRow(
        options = CatalogSort.entries.map { it.label },
        selected = sort.ordinal,
        onSelect = { onSort(CatalogSort.entries[it]) },
    )
}

@Composable
internal fun LazyGridItemScope.EmptyMessage(message: String) {
    EmptyMessageContent(message)()
}

@Composable
internal fun LazyGridItemScope.PosterCard(content: Content, onOpen: (Content) -> Unit) {
    ItemContent(listOf(content), onOpen)(0)
}
