package com.dallevan.app.ui.mobile

import androidx.compose.runtime.MutableState
import com.dallevan.app.data.model.ResolutionTier

// Selects the tapped tier, or clears the filter when it is already the active one.
internal class TierFilterClick(
    private val activeTier: ResolutionTier?,
    private val tier: ResolutionTier,
    private val tierFilter: MutableState<ResolutionTier?>,
) : () -> Unit {
    override fun invoke() {
        // Tapping the active tier again turns the filter off; any other tier replaces it.
        tierFilter.value = if (activeTier == tier) null else tier
    }
}
