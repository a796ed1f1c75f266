/*
 * Requests nav focus at most once per flag, setting the flag first, so a swallowed requestFocus
 * failure is never retried.
 */
package com.dallevan.app.ui.browse

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestInitialNavFocus(
    hasRequestedInitialFocus: MutableState<Boolean>,
    navFocusRequester: FocusRequester,
) {
    if (!hasRequestedInitialFocus.value) {
        hasRequestedInitialFocus.value = true
        runCatching { navFocusRequester.requestFocus() }
    }
}
