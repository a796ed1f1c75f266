/*
 * Wraps the view model, navigation callback and query state so they can be passed as a single
 * Content callback.
 */
package com.dallevan.app.ui.search

import androidx.compose.runtime.MutableState

import com.dallevan.app.data.model.Content

internal class SearchContentOpener11(
    private val viewModel: SearchViewModel,
    private val onNavigate: Function1<String, Unit>,
    private val query: MutableState<String>
) : Function1<Content, Unit> {
    override fun invoke(content: Content) {
        // Forwards the held values to open unchanged, content last.
        open(viewModel, onNavigate, query, content)
    }
}
