/*
 * Fills a lazy list with one poster per item of a section. Items are keyed by content id so that
 * Compose can track them when the list changes.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.lazy.LazyListScope
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.HomeSection

internal class SectionRowLazyList(
    private val section: HomeSection,
    private val onResume: (Content) -> Unit,
    private val onOpen: (Content) -> Unit
) : Function1<LazyListScope, Unit> {
  override fun invoke(scope: LazyListScope) {
    // section.items is read once, so the key, content-type and item lambdas all index the same
    // list reference.
    val items = section.items
    scope.items(
  count = items.size,
  key = SectionRowItemKey(ContentIdKey, items),
  contentType = SectionRowContentType(SectionRowNoContentType, items),
  itemContent = { index ->
    val item = items[index]
    MobilePoster(item, SectionItemClick(section, onResume, item, onOpen), style = section.style)
  }
)
  }
}
