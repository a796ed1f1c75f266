/*
 * Stores the fifteen arguments of one rows-browse screen call. Each time it is invoked, it calls
 * recomposeRowsBrowseScreen with them, followed by the composer and the change flags it is given
 * now. The order must match that function's parameters exactly, because index and the three flags
 * are all Int and a swap would still compile.
 */
package com.dallevan.app.ui.browse

import androidx.compose.runtime.Composer

/**
 * Holds every argument of one rows-browse screen call, so a restart passes exactly the same
 * values. flagA, flagB and flagC are forwarded unchanged alongside the composer's own flags.
 */
class RowsBrowseScreenRestart(
    private val screenTitle: String,
    private val subtitle: String,
    private val state: RowsBrowseUiState,
    private val onSelect: (Any?) -> Unit,
    private val onRetry: () -> Unit,
    private val heading: String,
    private val layout: RowsBrowseLayout,
    private val onLoadMore: (() -> Unit)?,
    private val items: List<*>,
    private val index: Int,
    private val onFilterSelected: (Int) -> Unit,
    private val headerAction: Function3<BrowseHeaderFocus, Composer, Int, Unit>,
    private val flagA: Int,
    private val flagB: Int,
    private val flagC: Int
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, changed: Int) {
        // Re-runs the screen with the captured arguments.
        recomposeRowsBrowseScreen(
            screenTitle, subtitle, state, onSelect, onRetry, heading, layout, onLoadMore, items,
            index, onFilterSelected, headerAction, flagA, flagB, flagC, composer, changed
        )
    }
}
