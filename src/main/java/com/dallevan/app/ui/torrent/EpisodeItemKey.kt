package com.dallevan.app.ui.torrent

import com.dallevan.app.data.model.Episode

// Maps a lazy list index to the key of the episode at that position.
internal class EpisodeItemKey(
    private val key: (item: Episode) -> Any,
    private val items: List<Episode>,
) : (Int) -> Any {
    /**
     * Compose requires keys to be unique across the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
