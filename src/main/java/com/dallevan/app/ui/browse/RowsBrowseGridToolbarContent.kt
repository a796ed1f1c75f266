/*
 * Renders the toolbar item under the grid header: a horizontal row of filter pills when
 * hasFilterBar is set, otherwise a catalog sort bar. In both branches, moving up from a control
 * goes to the header requester if hasHeader is set, or else to the navigation requester. Moving
 * down always goes to the first card. Pills report clicks through onFilterSelected with their
 * position. The sort bar writes its choice straight into the shared selectedSortDelegate state, so
 * whoever reads that state recomposes. Each branch opens its own replace group, so switching
 * hasFilterBar swaps the whole branch instead of mixing their remembered slots.
 */
package com.dallevan.app.ui.browse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.getValue
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.setValue
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import com.dallevan.app.ui.components.FilterPill
import com.dallevan.app.ui.theme.MangoDimens

internal class RowsBrowseGridToolbarContent(
    private val hasFilterBar: Boolean,
    private val sortBarFocusRequester: FocusRequester,
    private val hasHeader: Boolean,
    private val headerFocusRequester: FocusRequester,
    private val navFocusRequester: FocusRequester,
    private val firstCardFocusRequester: FocusRequester,
    private val filterOptions: List<String>,
    private val selectedFilterIndex: Int,
    private val onFilterSelected: (Int) -> Unit,
    private val filterChipFocusRequesters: List<FocusRequester>,
    private val selectedSortDelegate: MutableState<CatalogSort>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -623420186, changed, -1,
                    "com.dallevan.app.ui.browse.RowsBrowseGridContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RowsBrowseScreen.kt:871)"
                )
            }

            if (hasFilterBar) {
                composer.startReplaceGroup(1427759945)
                // The chip row gets horizontal screen padding and 8dp vertical padding, with 10dp
                // between chips.
                val modifier = Modifier.padding(MangoDimens.screenPaddingHorizontal, 8.dp)
                val horizontalArrangement = Arrangement.spacedBy(10.dp)

                // Row layout of the filter chips.
                sourceInformationMarkerStart(
                    composer, 693286680,
                    "CC(Row)P(2,1,3)98@4939L58,99@5002L130:Row.kt#2w3rfo"
                )
                // Chips are laid out left to right and aligned to the top of the row.
                val policy = rowMeasurePolicy(horizontalArrangement, Alignment.Top, composer, 6)
                sourceInformationMarkerStart(
                    composer, -1323940314,
                    "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh"
                )
                // The key hash, the current composition locals and the materialized modifier are
                // captured here and written into the layout node below.
                val compositeKeyHash = composer.compoundKeyHash
                val localMap = composer.currentCompositionLocalMap
                val materialized = composer.materializeModifier(modifier)
                val constructor = ComposeUiNode.Constructor
                sourceInformationMarkerStart(
                    composer, -692256719,
                    "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp"
                )
                if (composer.applier !is Applier<*>) {
                    invalidApplier()
                }
                composer.startReusableNode()
                // A new layout node is created only on first insertion. On later compositions the
                // existing node is reused and only its properties are updated.
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                val updater = Updater<ComposeUiNode>(composer)
                updater.set(policy, ComposeUiNode.SetMeasurePolicy)
                updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                // The key hash is applied when the node is new or when the hash differs from the
                // remembered one, so an unchanged hash costs no node write.
                if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                    composer.updateRememberedValue(compositeKeyHash)
                    composer.apply(compositeKeyHash, setCompositeKeyHash)
                }
                updater.set(materialized, ComposeUiNode.SetModifier)
                sourceInformationMarkerStart(composer, -407918630, "C100@5047L9:Row.kt#2w3rfo")
                val rowScope: RowScope = RowScopeInstance
                composer.startReplaceGroup(-641769408)
                // Each option becomes one pill. Only the pill whose index equals
                // selectedFilterIndex is selected, so an out-of-range index selects none.
                filterOptions.forEachIndexed { index, label ->
                    val selected = index == selectedFilterIndex
                    composer.startReplaceGroup(600885046)
                    // The click lambda is rebuilt only when onFilterSelected or the index changes.
                    // Otherwise FilterPill receives the same remembered instance.
                    val invalid = composer.changed(onFilterSelected) or composer.changed(index)
                    var onClick = composer.rememberedValue()
                    if (invalid || onClick === Composer.Empty) {
                        onClick = {
                            onFilterSelected(index)
                        }
                        composer.updateRememberedValue(onClick)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val click = onClick as () -> Unit
                    composer.endReplaceGroup()

                    FilterPill(
                        label,
                        selected,
                        click,
                        null,
                        filterChipFocusRequesters[index],
                        if (hasHeader) headerFocusRequester else navFocusRequester,
                        firstCardFocusRequester,
                        composer,
                        1572864,
                        8
                    )
                }
                // Groups and markers close in reverse order of opening. There are four marker
                // starts and four ends, and endNode pairs with startReusableNode, so adding or
                // removing a start needs a matching end.
                composer.endReplaceGroup()
                sourceInformationMarkerEnd(composer)
                composer.endNode()
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerEnd(composer)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(1428917361)
                // Reading the state here ties this item's recomposition to sort changes.
                var selectedSort by selectedSortDelegate
                val sort = selectedSort
                composer.startReplaceGroup(738834898)
                var onSelected = composer.rememberedValue()
                // The selection lambda is created once, on first composition, and reused
                // afterwards. It assigns the chosen sort into the shared state.
                if (onSelected === Composer.Empty) {
                    onSelected = { it: CatalogSort -> selectedSort = it }
                    composer.updateRememberedValue(onSelected)
                }
                @Suppress("UNCHECKED_CAST")
                val select = onSelected as (CatalogSort) -> Unit
                composer.endReplaceGroup()

                // The sort bar is padded at the bottom by half of rowSpacing. Its up and down
                // focus targets follow the same rule as the filter pills.
                CatalogSortBar(
                    sort,
                    select,
                    Modifier.padding(bottom = MangoDimens.rowSpacing / 2),
                    sortBarFocusRequester,
                    if (hasHeader) headerFocusRequester else navFocusRequester,
                    firstCardFocusRequester,
                    composer,
                    199728,
                    0
                )
                composer.endReplaceGroup()
            }

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
