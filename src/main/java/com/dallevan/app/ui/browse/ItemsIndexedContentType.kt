package com.dallevan.app.ui.browse

import com.dallevan.app.data.model.Content

/** Content-type function for `itemsIndexed`: every row has the same (null) content type. */
class ItemsIndexedContentType(
    private val items: List<List<Content>>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? {
        // Indexing still throws for an out-of-range i, like the key function.
        items[i]
        return null
    }
}
