/*
 * Adapts a per-item content-type function to a lookup by list index.
 */
package com.dallevan.app.ui.search

class ItemContentTypeAt(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> { override fun invoke(index: Int): Any? = contentType(items[index]) }
