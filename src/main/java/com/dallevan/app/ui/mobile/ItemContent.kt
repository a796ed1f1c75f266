package com.dallevan.app.ui.mobile

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.dallevan.app.data.model.Content

/** Poster cell for the item at the given index; opening it passes the item to [onOpen]. */
internal fun ItemContent(
items: List<Content>,
onOpen: (Content) -> Unit,
): @Composable LazyGridItemScope.(Int) -> Unit =
{
i: Int ->
val content = items[i]
MobilePoster(
content = content,
onClick = { onOpen(content) },
fillWidth = true,
)
}
