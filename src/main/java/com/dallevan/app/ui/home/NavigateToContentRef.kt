/*
 * Wraps a route callback as a content handler that passes each call to navigateToContent with that
 * callback.
 */
package com.dallevan.app.ui.home

import com.dallevan.app.data.model.Content

internal class NavigateToContentRef(private val onNavigate: (String) -> Unit) : (Content) -> Unit {
    override fun invoke(content: Content) {
        navigateToContent(onNavigate, content)
    }
}
