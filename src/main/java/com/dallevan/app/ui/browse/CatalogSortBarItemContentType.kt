/*
 * Turns a per-item content-type function into a per-position one by reading items at the given
 * index, which must be in range.
 */
package com.dallevan.app.ui.browse

import kotlin.jvm.internal.Lambda

/**
 * Maps a list position to the content type of the item at that position.
 */
class CatalogSortBarItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    Lambda<Any?>(1), Function1<Int, Any?> {
    override operator fun invoke(index: Int) = contentType(items[index])
}
