package com.dallevan.app.ui.search

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Holds the values buildSearchGrid needs so the grid content can be passed as a plain one-argument
 * function. Each call forwards them unchanged, with the grid scope last.
 */
internal class SearchScreenGridLambda(
    private val model: SearchViewModel,
    private val state: MutableState<String>,
    private val controller: SoftwareKeyboardController?,
    private val manager: FocusManager,
    private val state1: MutableState<Boolean>,
    private val state2: State<SearchUiState>,
    private val state3: State<List<RecentSearch>>,
    private val function: Function1<String, Unit>
) : Function1<LazyGridScope, Unit> {
    override fun invoke(grid: LazyGridScope) {
        buildSearchGrid(
            model,
            state,
            controller,
            manager,
            state1,
            state2,
            state3,
            function,
            grid
        )
    }
}
