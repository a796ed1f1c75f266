package com.dallevan.app.ui.torrent

import com.dallevan.app.data.model.Content

// Maps a lazy list index to the key of the title at that position.
internal class TitleItemKey(
    private val key: (item: Content) -> Any,
    private val items: List<Content>,
) : (Int) -> Any {
    /**
     * Compose requires keys to be unique across the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
