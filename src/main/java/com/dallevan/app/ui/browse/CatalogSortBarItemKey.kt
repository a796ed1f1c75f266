/*
 * Lets the lazy list ask for keys by position, while the key function itself only ever sees the
 * item.
 */
package com.dallevan.app.ui.browse

import kotlin.jvm.internal.Lambda

/**
 * Maps a list position to the key of the item there. index must lie within items.
 */
class CatalogSortBarItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    Lambda<Any?>(1), Function1<Int, Any?> {
    override operator fun invoke(index: Int) = key(items[index])
}
