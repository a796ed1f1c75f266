package com.dallevan.app.ui.search

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

/** Click on a search term: searches for that term. */
private fun SearchTerm(viewModel: SearchViewModel, term: String,
                 keyboard: SoftwareKeyboardController?, focusManager: FocusManager,
                 query: MutableState<String>) =
        searchFor(viewModel, keyboard, focusManager, query, term)
