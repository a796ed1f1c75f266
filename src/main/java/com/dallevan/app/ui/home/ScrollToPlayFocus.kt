/*
 * Scrolls the list back to its top item and then tries to focus the play control.
 */
package com.dallevan.app.ui.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class ScrollToPlayFocus(
    private val listState: LazyListState,
    private val playFocusRequester: FocusRequester,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        listState.scrollToItem(0, 0)
        // runCatching drops any exception from requestFocus.
        runCatching { playFocusRequester.requestFocus() }
    }
}
