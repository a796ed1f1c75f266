package com.dallevan.app.ui.search

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.dallevan.app.data.model.Content

// Maps a grid index to its item and asks the item-based span callback for its span.
class ResultSectionItemSpan(
    private val span: Function2<LazyGridItemSpanScope, Content, GridItemSpan>,
    private val items: List<Content>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * index is a grid index into items. It must be within the list's range, otherwise the lookup
     * throws.
     */
    override operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
