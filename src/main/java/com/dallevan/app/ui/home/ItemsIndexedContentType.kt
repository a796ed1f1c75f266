package com.dallevan.app.ui.home

class ItemsIndexedContentType<T>(private val items: List<T>) : (Int) -> Any? {
    // All items share the default content type.
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index, as in the key adapter.
        items[index]
        return null
    }
}
