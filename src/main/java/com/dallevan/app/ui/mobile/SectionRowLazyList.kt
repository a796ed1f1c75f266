package com.dallevan.app.ui.mobile

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.internal.composableLambdaInstance
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.HomeSection

internal class SectionRowLazyList(
    private val section: HomeSection,
    private val onResume: (Content) -> Unit,
    private val onOpen: (Content) -> Unit
) : Function1<LazyListScope, Unit> {
  override fun invoke(scope: LazyListScope) {
    // Items is read once, so count, key, content type and item content all index the same list
    // during this pass.
    val items = section.items
    scope.items(
  count = items.size,
  key = SectionRowItemKey(ContentIdKey, items),
  contentType = SectionRowContentType(SectionRowNullKey, items),
  itemContent = composableLambdaInstance(-632812321, true, SectionRowItemContent(items, section, onResume, onOpen))
)
  }
}
