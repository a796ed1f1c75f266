/*
 * Renders the browse grid as one lazy column whose items are a title row, a sort and filter bar,
 * one item per inner list of content, and a trailing spacer. The class captures all of its inputs
 * at construction, and invoking it memoizes the item-building lambda before handing it to the
 * column. Focus requesters and mutable state holders pass through to the items unchanged. This
 * lets the items and the callers share the same focus targets and the same row, column and sort
 * state.
 */
package com.dallevan.app.ui.browse

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp

import com.dallevan.app.data.model.Content
import com.dallevan.app.ui.theme.MangoDimens

import kotlinx.coroutines.CoroutineScope

// ── Grid band body: title + sort bar + lazy grid rows ───────
//
// Layout (top → bottom):
//   1. Title row
//   2. Sort bar
//   3. Grid rows
//   4. Bottom spacer

internal class RowsBrowseGridBody(
    private val navScrollLock: NestedScrollConnection,
    private val listState: LazyListState,
    private val screenTitle: String,
    private val headerAction: @Composable ((BrowseHeaderFocus) -> Unit)?,
    private val hasFilterBar: Boolean,
    private val filterChipFocusRequesters: List<FocusRequester>,
    private val selectedFilterIndex: Int,
    private val filterOptions: List<String>,
    private val onFilterSelected: (Int) -> Unit,
    private val hasHeader: Boolean,
    private val rows: List<List<Content>>,
    private val coroutineScope: CoroutineScope,
    private val onNavigate: (String) -> Unit,
    private val posterScale: Float,
    private val lastFocusedContentId: MutableState<String?>,
    private val headerFocusRequester: FocusRequester,
    private val navFocusRequester: FocusRequester,
    private val sortBarFocusRequester: FocusRequester,
    private val firstCardFocusRequester: FocusRequester,
    private val selectedSort: MutableState<CatalogSort>,
    private val focusedGridRowIndex: MutableState<Int>,
    private val targetRowIndex: MutableState<Int>,
    private val targetColIndex: MutableState<Int>,
) {
    @Composable
    operator fun invoke() {
        // The lambda is rebuilt only when a listed key changes by equality, so a new rows list
        // with equal contents reuses it. Value changes inside the MutableState holders still reach
        // the items without a rebuild, because the lambda captures the holders rather than their
        // current values.
        val content: LazyListScope.() -> Unit = remember(
            screenTitle, headerAction, hasFilterBar, filterChipFocusRequesters,
            selectedFilterIndex, filterOptions, onFilterSelected, hasHeader, rows,
            coroutineScope, listState, onNavigate, posterScale, lastFocusedContentId,
        ) {
            {
                buildGridContent(
                    rows = rows,
                    screenTitle = screenTitle,
                    headerAction = headerAction,
                    headerFocusRequester = headerFocusRequester,
                    navFocusRequester = navFocusRequester,
                    hasFilterBar = hasFilterBar,
                    filterChipFocusRequesters = filterChipFocusRequesters,
                    selectedFilterIndex = selectedFilterIndex,
                    sortBarFocusRequester = sortBarFocusRequester,
                    hasHeader = hasHeader,
                    firstCardFocusRequester = firstCardFocusRequester,
                    filterOptions = filterOptions,
                    onFilterSelected = onFilterSelected,
                    selectedSort = selectedSort,
                    focusedGridRowIndex = focusedGridRowIndex,
                    coroutineScope = coroutineScope,
                    listState = listState,
                    onNavigate = onNavigate,
                    posterScale = posterScale,
                    lastFocusedContentId = lastFocusedContentId,
                    targetRowIndex = targetRowIndex,
                    targetColIndex = targetColIndex,
                )
            }
        }

        // Scroll deltas pass through navScrollLock before and after the column consumes them. The
        // top padding of nav bar height plus 24 dp keeps the first item clear of the nav bar.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .nestedScroll(navScrollLock)
                .fillMaxSize()
                .padding(top = MangoDimens.navBarHeight + 24.dp),
            content = content,
        )
    }

    /**
     * Items are emitted in a fixed order, so their indices are predictable: title at 0, sort bar
     * at 1, grid rows from 2, and the spacer last. With three rows, the rows take indices 2, 3 and
     * 4 and the spacer takes 5; with no rows, the spacer sits at 2. scrollAndFocusGridRow relies
     * on this offset of 2.
     */
    private fun LazyListScope.buildGridContent(
        rows: List<List<Content>>,
        screenTitle: String,
        headerAction: @Composable ((BrowseHeaderFocus) -> Unit)?,
        headerFocusRequester: FocusRequester,
        navFocusRequester: FocusRequester,
        hasFilterBar: Boolean,
        filterChipFocusRequesters: List<FocusRequester>,
        selectedFilterIndex: Int,
        sortBarFocusRequester: FocusRequester,
        hasHeader: Boolean,
        firstCardFocusRequester: FocusRequester,
        filterOptions: List<String>,
        onFilterSelected: (Int) -> Unit,
        selectedSort: MutableState<CatalogSort>,
        focusedGridRowIndex: MutableState<Int>,
        coroutineScope: CoroutineScope,
        listState: LazyListState,
        onNavigate: (String) -> Unit,
        posterScale: Float,
        lastFocusedContentId: MutableState<String?>,
        targetRowIndex: MutableState<Int>,
        targetColIndex: MutableState<Int>,
    ) {
        // Title row
        item(key = "title") {
            // Receives the same requester instances as the sort bar and the grid rows, so a focus
            // request made from any of these items lands on the same target.
            TitleRow(
                screenTitle = screenTitle,
                headerAction = headerAction,
                headerFocusRequester = headerFocusRequester,
                navFocusRequester = navFocusRequester,
                hasFilterBar = hasFilterBar,
                filterChipFocusRequesters = filterChipFocusRequesters,
                selectedFilterIndex = selectedFilterIndex,
                sortBarFocusRequester = sortBarFocusRequester,
            )
        }

        // Sort bar + filter chips
        item(key = "sort_bar") {
            // selectedSort is passed as its holder, so a sort change made here is seen by every
            // other reader of that state. firstCardFocusRequester is shared with the grid rows but
            // is not given to the title row.
            SortBarRow(
                hasFilterBar = hasFilterBar,
                sortBarFocusRequester = sortBarFocusRequester,
                hasHeader = hasHeader,
                headerFocusRequester = headerFocusRequester,
                navFocusRequester = navFocusRequester,
                firstCardFocusRequester = firstCardFocusRequester,
                filterOptions = filterOptions,
                selectedFilterIndex = selectedFilterIndex,
                onFilterSelected = onFilterSelected,
                filterChipFocusRequesters = filterChipFocusRequesters,
                selectedSort = selectedSort,
            )
        }

        // Keys come from the row index, so each key follows a position, not its contents; after
        // the rows reorder, the item at a given position keeps its remembered state. Each row
        // receives its own slice along with the full rows list.
        items(rows.size, key = { "grid_row_$it" }) { rowIdx ->
            GridRow(
                rowIdx = rowIdx,
                rowItems = rows[rowIdx],
                rows = rows,
                focusedGridRowIndex = focusedGridRowIndex,
                coroutineScope = coroutineScope,
                listState = listState,
                hasFilterBar = hasFilterBar,
                filterChipFocusRequesters = filterChipFocusRequesters,
                selectedFilterIndex = selectedFilterIndex,
                sortBarFocusRequester = sortBarFocusRequester,
                navFocusRequester = navFocusRequester,
                onNavigate = onNavigate,
                firstCardFocusRequester = firstCardFocusRequester,
                posterScale = posterScale,
                lastFocusedContentId = lastFocusedContentId,
                targetRowIndex = targetRowIndex,
                targetColIndex = targetColIndex,
            )
        }

        // Trailing spacer
        item(key = "bottom_spacer") { BottomSpacer() }
    }
}
