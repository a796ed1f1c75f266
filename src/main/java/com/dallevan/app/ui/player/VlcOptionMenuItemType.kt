package com.dallevan.app.ui.player

/**
 * An out-of-range index still throws, because items is indexed first.
 */
class VlcOptionMenuItemType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is still looked up, but every row shares the default (null) content type.
        items[index]
        return null
    }
}
