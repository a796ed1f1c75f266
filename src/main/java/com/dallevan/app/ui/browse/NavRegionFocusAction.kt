/*
 * When invoked with no arguments, sets navRegionFocused to true right away and then launches
 * moveFocusToNavRegion on the given scope. These are the same steps FilterChipsRow's Up handler
 * takes.
 */
package com.dallevan.app.ui.browse

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Marks the nav region focused and moves focus to [navFocusRequester]. */
internal class NavRegionFocusAction(
    private val coroutineScope: CoroutineScope,
    private val navRegionFocused: MutableState<Boolean>,
    private val listState: LazyListState,
    private val navFocusRequester: FocusRequester,
) : Function0<Unit> {
    override fun invoke() {
        navRegionFocused.value = true
        coroutineScope.launch {
            moveFocusToNavRegion(listState, navFocusRequester)
        }
    }
}
