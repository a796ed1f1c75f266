/*
 * Renders the browse grid's title row as one lazy-list item. It passes the screen title, the
 * header action and a BrowseHeaderFocus bundle to BrowseTitleRow, which links the header, the
 * navigation requester and the first control below the header. When the composer may skip, nothing
 * is emitted, and trace events bracket the body whenever a trace is running.
 */
package com.dallevan.app.ui.browse

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester

internal class RowsBrowseGridHeaderContent(
    private val screenTitle: String,
    private val headerAction: Function3<BrowseHeaderFocus, Composer, Int, Unit>,
    private val headerFocusRequester: FocusRequester,
    private val navFocusRequester: FocusRequester,
    private val hasFilterBar: Boolean,
    private val filterChipFocusRequesters: List<FocusRequester>,
    private val selectedFilterIndex: Int,
    private val sortBarFocusRequester: FocusRequester?
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // When the changed flags mask to 16 and the composer is skipping, the whole group is
        // skipped and BrowseTitleRow is not called again.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1696961917, changed, -1,
                    "com.dallevan.app.ui.browse.RowsBrowseGridContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RowsBrowseScreen.kt:856)"
                )
            }
            // Moving down from the header goes to the selected filter chip, or to the sort bar.
            val firstFilterRequester =
                if (hasFilterBar) {
                    // getOrNull yields null when selectedFilterIndex is out of range, for example
                    // -1 or at least the list size. The header then has no down target, and the
                    // sort bar requester is ignored even if it is set.
                    filterChipFocusRequesters.getOrNull(selectedFilterIndex)
                } else {
                    // Used only without a filter bar, and it may itself be null.
                    sortBarFocusRequester
                }

            BrowseTitleRow(
                screenTitle,
                headerAction,
                BrowseHeaderFocus(
                    headerFocusRequester,
                    navFocusRequester,
                    firstFilterRequester,
                ),
                composer,
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
