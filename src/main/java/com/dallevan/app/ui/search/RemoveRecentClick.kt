package com.dallevan.app.ui.search

/** Removes a single term from the recent searches. */
private fun RemoveRecent(viewModel: SearchViewModel, term: String) =
        viewModel.removeRecent(term)
