/*
 * Turns a per-content key function into an index-based key lookup over items.
 */
package com.dallevan.app.ui.mobile

import com.dallevan.app.data.model.Content

internal class SectionColumnItemKey(
    private val key: (Content) -> Any?,
    private val items: List<Content>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
