/*
 * Shows the search EmptyState for a SearchUiState.NoResults, quoting the query that matched
 * nothing.
 */
package com.dallevan.app.ui.search

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable

import com.dallevan.app.ui.components.EmptyState

internal class SearchNoResultsItem(private val state: SearchUiState) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // The cast in the subtitle throws unless state is NoResults; a query of cat yields Nothing
        // found for "cat". Try a different search.
        EmptyState(
            icon = Icons.Filled.Search,
            title = "No results",
            subtitle = "Nothing found for \"${(state as SearchUiState.NoResults).query}\". Try a different search.",
        )
    }
}
