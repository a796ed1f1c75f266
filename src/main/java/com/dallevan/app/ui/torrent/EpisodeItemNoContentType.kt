package com.dallevan.app.ui.torrent

// Default content type for lazy items: none.
internal object EpisodeItemNoContentType : (Any?) -> Nothing? {
    /**
     * Always null, so every episode reports the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
