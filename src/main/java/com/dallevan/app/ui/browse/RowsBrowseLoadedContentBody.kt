/*
 * Renders the loaded browse screen as one vertical lazy list whose items run in order: a title, an
 * optional filter bar, either an empty-state message or one ContentRow per section, and a trailing
 * spacer. Every input is fixed at construction and read by invoke(), which must run inside a
 * composition. Only the first section is tied to the caller's focus state: it gets the first-card
 * focus requester, the restored card index and the shared first-row list state, and it writes the
 * last focused card index. Every row reports its index to focusedRowIndex when it gains focus.
 */
package com.dallevan.app.ui.browse

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import com.dallevan.app.data.model.HomeSection
import com.dallevan.app.ui.components.ContentRow
import com.dallevan.app.ui.theme.MangoDimens
import kotlinx.coroutines.CoroutineScope

/** Scrollable rows body of the loaded browse screen: title, optional filter bar, rows or empty message. */
internal class RowsBrowseLoadedContentBody(
    private val navScrollLock: NestedScrollConnection,
    private val listState: LazyListState,
    private val screenTitle: String,
    private val hasFilterBar: Boolean,
    private val coroutineScope: CoroutineScope,
    private val filterOptions: List<String>,
    private val selectedFilterIndex: Int,
    private val onFilterSelected: (Int) -> Unit,
    private val filterChipFocusRequesters: List<FocusRequester>,
    private val sections: List<HomeSection>,
    private val emptyMessage: String,
    private val clampedFocusedItemIndex: Int,
    private val firstRowListState: LazyListState,
    private val onNavigate: (String) -> Unit,
    private val navRegionFocused: MutableState<Boolean>,
    private val navFocusRequester: FocusRequester,
    private val firstCardFocusRequester: FocusRequester,
    private val lastFocusedItemIndex: MutableState<Int>,
    private val focusedRowIndex: MutableState<Int>,
) {
    /**
     * The operator form lets callers write body() inside a composable, as if the instance were a
     * function.
     */
    @Composable
    operator fun invoke() {
        // The nav scroll lock is attached as the column's nested scroll connection. The top
        // padding of nav bar height plus 24 dp starts the title below the nav bar.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .nestedScroll(navScrollLock)
                .fillMaxSize()
                .padding(top = MangoDimens.navBarHeight + 24.dp),
        ) {
            // Fixed string keys keep these single items' identity stable across recompositions.
            item(key = "title") {
                RowsBrowseTitle(screenTitle = screenTitle)
            }

            if (hasFilterBar) {
                item(key = "filter_bar") {
                    RowsBrowseFilterBar(
                        scope = coroutineScope,
                        listState = listState,
                        navRegionFocused = navRegionFocused,
                        navFocusRequester = navFocusRequester,
                        filterOptions = filterOptions,
                        selectedFilterIndex = selectedFilterIndex,
                        onFilterSelected = onFilterSelected,
                        filterChipFocusRequesters = filterChipFocusRequesters,
                    )
                }
            }

            // With no sections, one message item takes the rows' place, while the title, filter
            // bar and spacer still render.
            if (sections.isEmpty()) {
                item(key = "empty_message") {
                    RowsBrowseEmptyMessage(message = emptyMessage)
                }
            } else {
                // Rows are keyed by section id so each row keeps its remembered state when
                // sections move. Ids must be unique, because LazyColumn rejects duplicate keys.
                itemsIndexed(
                    sections,
                    key = { _, section -> section.id },
                ) { sectionIndex, section ->
                    val sectionModifier = Modifier.padding(bottom = MangoDimens.rowSpacing)
                    ContentRow(
                        section = section,
                        onNavigate = onNavigate,
                        modifier = sectionModifier,
                        onFirstCardBackNavigatesToNavRail = if (sectionIndex == 0 && !hasFilterBar) {
                            // Only row 0 gets this action, and only when there is no filter bar.
                            // It is built with the nav focus requester and listState, and is
                            // remembered against scope and listState so recomposition reuses it.
                            remember(coroutineScope, listState) {
                                RowsBrowseNavRegionAction(
                                    scope = coroutineScope,
                                    navRegionFocused = navRegionFocused,
                                    listState = listState,
                                    firstItemFocusRequester = navFocusRequester,
                                )
                            }
                        } else {
                            null
                        },
                        cardAspectRatio = 0.75f,
                        firstCardFocusRequester = if (sectionIndex == 0) {
                            // Only the top row can receive initial or restored focus through this
                            // requester.
                            firstCardFocusRequester
                        } else {
                            null
                        },
                        restoreCardFocusIndex = if (sectionIndex == 0) {
                            // Row 0 reopens at the caller's clamped index, for example card 3;
                            // every other row starts at card 0.
                            clampedFocusedItemIndex
                        } else {
                            0
                        },
                        onFocusedItemIndexChanged = if (sectionIndex == 0) {
                            // Only row 0 writes its focused card index into lastFocusedItemIndex;
                            // other rows share a no-op, so their positions are not tracked.
                            remember { RowsBrowseLastFocusedIndexSetter(lastFocusedItemIndex) }
                        } else {
                            RowsBrowseNoOpIndexSetter
                        },
                        rowListState = if (sectionIndex == 0) {
                            // Row 0 scrolls with a list state held by the caller. Other rows get a
                            // state remembered inside their own item, tied to that item's key.
                            firstRowListState
                        } else {
                            rememberLazyListState()
                        },
                        onRowGainedFocus = remember(sectionIndex) {
                            { focused: Boolean ->
                                if (focused) {
                                    // Only a focus gain is recorded, so focus moving to row 2 and
                                    // then leaving it keeps the value at 2.
                                    focusedRowIndex.value = sectionIndex
                                }
                            }
                        },
                    )
                }
            }

            item(key = "bottom_spacer") {
                // The spacer is always the last item, whether rows or the empty message came
                // before it.
                RowsBrowseBottomSpacer()
            }
        }
    }
}
