package com.dallevan.app.ui.browse

import com.dallevan.app.data.model.Content

/** Key function for `itemsIndexed`: maps a row index to the key of that row. */
class ItemsIndexedKey(
    private val key: (Int, List<Content>) -> Any,
    private val items: List<List<Content>>,
) : Function1<Int, Any> {
    /**
     * Throws IndexOutOfBoundsException when i is outside items.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
