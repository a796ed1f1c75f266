/*
 * Turns a String-taking navigation callback into a Content handler that sends each selected item
 * through navigateToContent.
 */
package com.dallevan.app.ui.home

import com.dallevan.app.data.model.Content

/** 선택된 콘텐츠로의 이동을 [navigateToContent]에 위임. */
private class NavigateToContentHandler(
    private val onNavigate: (String) -> Unit,
) : (Content) -> Unit {
    override fun invoke(content: Content) {
        navigateToContent(onNavigate, content)
    }
}
