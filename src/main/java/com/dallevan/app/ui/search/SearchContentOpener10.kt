/*
 * Packages the view model, navigation callback and query state as a one-argument Content callback.
 */
package com.dallevan.app.ui.search

import androidx.compose.runtime.MutableState

import com.dallevan.app.data.model.Content

internal class SearchContentOpener10(
    private val viewModel: SearchViewModel,
    private val onNavigate: Function1<String, Unit>,
    private val query: MutableState<String>
) : Function1<Content, Unit> {
    override fun invoke(content: Content) {
        // Each call forwards the captured values unchanged to open, with the content last.
        open(viewModel, onNavigate, query, content)
    }
}
