/*
 * Adapts a per-item span function into the index-based span lambda that a lazy grid takes.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.dallevan.app.data.model.Content

/**
 * The receiver is passed on as this, so the item function sees the same span scope.
 */
internal fun ItemSpanLambda(
span: LazyGridItemSpanScope.(Content) -> GridItemSpan,
items: List<Content>,
): LazyGridItemSpanScope.(Int) -> GridItemSpan =
{
i: Int ->
span(
this,
items[i],
)
}
