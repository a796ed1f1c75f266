/*
 * Turns an (index, item) key function into a key that needs only the index, over the given list.
 */
package com.dallevan.app.ui.home

class ItemsIndexedKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
