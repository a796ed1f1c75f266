/*
 * Binds a lazy list index to its title and delegates drawing to TitleRow, with a tap callback
 * remembered per callback and title.
 */
package com.dallevan.app.ui.torrent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.dallevan.app.data.model.Content

internal class TitleItem(
    private val items: List<Content>,
    private val onChoose: (Content) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val it = items[index]
        TitleRow(it, remember(onChoose, it) { { onChoose(it) } })
    }
}
