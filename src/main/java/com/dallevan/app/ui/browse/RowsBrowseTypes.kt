/*
 * Defines the load states, layouts, focus bundle and sort orders that browse view models and
 * screens share, plus the empty-list wording: emptyBrowseMessage("movies", "Horror") gives "No
 * movies in Horror yet."
 */
package com.dallevan.app.ui.browse

import androidx.compose.ui.focus.FocusRequester
import com.dallevan.app.data.model.HomeSection

sealed class RowsBrowseUiState {
    data object Loading : RowsBrowseUiState()
    data class Error(val message: String) : RowsBrowseUiState()
    /**
     * A Loaded list can be empty; that is what the screen gets when no catalog returned titles.
     */
    data class Loaded(val sections: List<HomeSection>) : RowsBrowseUiState()
}

/** ROWS: one row per section (TV). GRID: every section's titles in one poster grid (mobile). */
enum class RowsBrowseLayout { ROWS, GRID }

/** The focus targets handed to a browse header's action: its own, and those above and below it. */
data class BrowseHeaderFocus(val requester: FocusRequester, val up: FocusRequester?, val down: FocusRequester?)

/** The order of a browse grid; the list's own order is the featured one. */
enum class CatalogSort(val label: String) {
    FEATURED("Featured"),
    HIGHEST_RATED("Highest rated"),
    NEWEST("Newest"),
}

/** What a browse screen says when it has nothing to list, in a genre or at all. */
fun emptyBrowseMessage(title: String, genre: String?): String =
    if (genre != null) {
        "No $title in $genre yet."
    } else {
        "No $title to show yet. Install an addon with a $title catalog in Settings."
    }
