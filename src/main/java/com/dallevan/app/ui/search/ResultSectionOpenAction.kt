/*
 * Binds one Content item to onOpen as a no-argument action that opens it.
 */
package com.dallevan.app.ui.search

import com.dallevan.app.data.model.Content

internal class ResultSectionOpenAction(
    private val onOpen: (Content) -> Unit,
    private val item: Content,
) : () -> Unit {
    override fun invoke() = onOpen(item)
}
