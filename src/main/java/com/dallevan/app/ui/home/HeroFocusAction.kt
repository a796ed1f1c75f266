/*
 * Marks the hero region as focused, then in a coroutine scrolls the list back to its first item
 * and asks the given requester for focus.
 */
package com.dallevan.app.ui.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HeroFocusAction(
    private val coroutineScope: CoroutineScope,
    private val heroRegionFocused: MutableState<Boolean>,
    private val listState: LazyListState,
    private val playFocusRequester: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        // Set right away rather than in the coroutine, so the flag is already true before the
        // scroll has run.
        heroRegionFocused.value = true
        coroutineScope.launch {
            // scrollToItem suspends, so the focus request below runs only after the scroll has
            // finished.
            listState.scrollToItem(index = 0, scrollOffset = 0)
            // The requester may not be attached yet; a failed request is ignored.
            runCatching { playFocusRequester.requestFocus() }
        }
    }
}
