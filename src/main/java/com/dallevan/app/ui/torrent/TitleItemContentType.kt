package com.dallevan.app.ui.torrent

import com.dallevan.app.data.model.Content

// Maps a lazy list index to the content type of the title at that position.
internal class TitleItemContentType(
    private val contentType: (item: Content) -> Any?,
    private val items: List<Content>,
) : (Int) -> Any? {
    /**
     * Throws for an index outside items; null types are allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
