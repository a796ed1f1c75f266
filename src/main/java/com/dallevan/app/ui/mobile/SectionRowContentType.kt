/*
 * Maps a row index to the content type of the item at that position.
 */
package com.dallevan.app.ui.mobile

import com.dallevan.app.data.model.Content

internal class SectionRowContentType(
    private val contentType: (Content) -> Any?,
    private val items: List<Content>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
