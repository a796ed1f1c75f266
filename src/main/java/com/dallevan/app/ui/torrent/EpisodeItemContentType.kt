package com.dallevan.app.ui.torrent

import com.dallevan.app.data.model.Episode

// Maps a lazy list index to the content type of the episode at that position.
internal class EpisodeItemContentType(
    private val contentType: (item: Episode) -> Any?,
    private val items: List<Episode>,
) : (Int) -> Any? {
    /**
     * Throws for an index outside items; null types are allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
