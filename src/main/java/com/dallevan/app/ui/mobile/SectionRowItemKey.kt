/*
 * Looks up the item at an index and returns its non-null key.
 */
package com.dallevan.app.ui.mobile

import com.dallevan.app.data.model.Content

internal class SectionRowItemKey(
    private val key: (Content) -> Any,
    private val items: List<Content>
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
