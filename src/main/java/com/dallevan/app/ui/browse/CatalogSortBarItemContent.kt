/*
 * Composes one entry of the catalog sort bar's lazy list. The list calls invoke with its item
 * scope, the position and the composer. The entry folds scope and index changes into dirty flags
 * and skips when those allow it. Otherwise it looks up the sort, remembers a click action for it
 * and draws a CatalogSortPill. The replace groups it opens must close in reverse order before the
 * trace event ends.
 */
package com.dallevan.app.ui.browse

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester
import kotlin.jvm.internal.Lambda

/**
 * Draws one sort pill per list position. Only the FEATURED pill receives focusRequester; every
 * other pill gets null.
 */
class CatalogSortBarItemContent(
    private val items: List<CatalogSort>,
    private val selected: CatalogSort,
    private val onSelect: (CatalogSort) -> Unit,
    private val focusRequester: FocusRequester,
    private val focusUp: FocusRequester,
    private val focusDown: FocusRequester
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Change flags for the item scope and the index.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            // When changed already has bits in 6, those flags are kept and composer.changed(scope)
            // is not consulted. Otherwise the scope adds 4 if it differs from last time and 2 if
            // it does not.
            changed
        }
        // The index follows the same rule in bits 0x30: it adds 32 when it differs from last time
        // and 16 when it does not.
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // The item is skipped only when the flags mark both scope and index as unchanged and the
        // composer allows skipping. Any other combination draws the pill again.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            // Leaves the pill exactly as it was last drawn, without running anything below.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            // The lazy list supplies index, and it must be within items.
            val sort = this.items[index]
            composer.startReplaceGroup(-1666773735)
            val label = sort.label
            val selectedNow = sort == this.selected
            composer.startReplaceGroup(777520761)
            // The click lambda is rebuilt when onSelect or the sort changes, so a pill never calls
            // an old callback or selects another pill's sort.
            val invalid = composer.changed(this.onSelect) or composer.changed(sort)
            // The first composition finds Composer.Empty here, which forces the lambda to be
            // built.
            var onClick = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = {
                    this.onSelect(sort)
                }
                composer.updateRememberedValue(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            val click = onClick as () -> Unit
            // The inner group closes first, so only the remembered click lives in it.
            composer.endReplaceGroup()
            CatalogSortPill(
                label,
                selectedNow,
                click,
                if (sort == CatalogSort.FEATURED) this.focusRequester else null,
                this.focusUp,
                this.focusDown,
                composer,
                0,
                0
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
