/*
 * Draws one resolution-tier chip per lazy-list index, highlights the tier equal to the active one,
 * and gives each chip a TierFilterClick that toggles the shared tier filter.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dallevan.app.data.model.ResolutionTier

class TierItemContent(
    private val items: List<ResolutionTier>,
    private val activeTier: ResolutionTier?,
    private val tierFilter: MutableState<ResolutionTier?>,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val tier = items[index]
        // Keyed on activeTier and tier because the handler captures both. When activeTier changes,
        // the handler is rebuilt, so tapping the now-active tier clears the filter instead of
        // selecting it again.
        FilterChip(tier.tierName(), activeTier == tier, remember(activeTier, tier) {
            TierFilterClick(activeTier, tier, tierFilter)
        })
    }

}
