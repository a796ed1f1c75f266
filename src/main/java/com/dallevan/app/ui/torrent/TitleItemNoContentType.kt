package com.dallevan.app.ui.torrent

// Default content type for lazy items: none.
internal object TitleItemNoContentType : (Any?) -> Nothing? {
    /**
     * Always null, so every title reports the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
