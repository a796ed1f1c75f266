/*
 * Renders the catch-all chip, which shows as active only when no tier is selected and the
 * cached-only flag is off, and resets both shared filters on click.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dallevan.app.data.model.ResolutionTier

// "All" filter chip that clears both the tier and the cached-only filter.
private class DownloadSheetAllFilterItem(
    private val activeTier: ResolutionTier?,
    private val activeCached: Boolean,
    private val tierFilter: MutableState<ResolutionTier?>,
    private val cachedOnly: MutableState<Boolean>,
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The unkeyed lambda writes only constants into the state holders, so one instance can be
        // kept. The selected flag is recomputed on each call, for example false whenever
        // activeTier is set.
        FilterChip("All", activeTier == null && !activeCached, remember {
            { tierFilter.value = null; cachedOnly.value = false }
        })
    }

}
