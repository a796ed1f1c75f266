package com.dallevan.app.ui.browse

import androidx.compose.runtime.MutableState

/** Stores the focused item index into [lastFocusedItemIndex]. */
internal class LastFocusedIndexSetter(
    private val lastFocusedItemIndex: MutableState<Int>,
) : Function1<Int, Unit> {
    /**
     * Usable wherever an (Int) -> Unit callback is expected.
     */
    override fun invoke(index: Int) {
        lastFocusedItemIndex.value = index
    }
}
