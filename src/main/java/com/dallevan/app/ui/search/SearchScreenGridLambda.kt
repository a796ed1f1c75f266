package com.dallevan.app.ui.search

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Holds the values buildSearchGrid needs so the grid content can be passed as a plain one-argument
 * onNavigate. Each call forwards them unchanged, with the grid scope last.
 */
internal class SearchScreenGridLambda(
    private val model: SearchViewModel,
    private val query: MutableState<String>,
    private val controller: SoftwareKeyboardController?,
    private val manager: FocusManager,
    private val state1: MutableState<Boolean>,
    private val uiState: State<SearchUiState>,
    private val recentSearches: State<List<RecentSearch>>,
    private val onNavigate: Function1<String, Unit>
) : Function1<LazyGridScope, Unit> {
    override fun invoke(grid: LazyGridScope) {
        buildSearchGrid(
            model,
            query,
            controller,
            manager,
            state1,
            uiState,
            recentSearches,
            onNavigate,
            grid
        )
    }
}
