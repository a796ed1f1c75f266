/*
 * Adapts a per-item key function to a lookup by list index.
 */
package com.dallevan.app.ui.search

class ItemKeyAt(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> { override fun invoke(index: Int): Any? = key(items[index]) }
