/*
 * Renders a lazy-list chip whose click writes the negation of the cached flag it was built with
 * into the shared cached-only state.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// "Cached" toggle chip that flips the cached-only filter.
private class CachedFilterItem(
    private val activeCached: Boolean,
    private val cachedOnly: MutableState<Boolean>,
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Keyed on activeCached because the click lambda captures that value; a stale lambda would
        // keep writing the same negation after the flag changed.
        FilterChip("Cached", activeCached, remember(activeCached) {
            { cachedOnly.value = !activeCached }
        })
    }

}
