/*
 * Binds one Content to the open callback as a no-argument function that passes that Content on
 * when invoked.
 */
package com.dallevan.app.ui.mobile

import com.dallevan.app.data.model.Content

internal class OpenSimilarClick(private val onOpenSimilar: (Content) -> Unit, private val content: Content) :
    () -> Unit {
    override fun invoke() {
        onOpenSimilar(content)
    }
}
