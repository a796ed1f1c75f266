/*
 * Adapts a per-content content-type function into an index lookup over a fixed item list.
 */
package com.dallevan.app.ui.mobile

import com.dallevan.app.data.model.Content

internal class SectionColumnContentType(
    private val contentType: (Content) -> Any?,
    private val items: List<Content>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
