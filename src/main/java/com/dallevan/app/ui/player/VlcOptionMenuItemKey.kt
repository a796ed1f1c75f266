/*
 * Builds each row key by handing its index and item to key.
 */
package com.dallevan.app.ui.player

class VlcOptionMenuItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
