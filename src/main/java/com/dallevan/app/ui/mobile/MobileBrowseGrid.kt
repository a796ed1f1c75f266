package com.dallevan.app.ui.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.dallevan.app.data.model.Content
import com.dallevan.app.ui.browse.BrowseHeaderFocus
import com.dallevan.app.ui.browse.CatalogSort
import com.dallevan.app.ui.home.TopNavBar
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.mangoBackground

/**
 * Mobile browse-grid scaffold: adaptive poster columns, a full-span screen
 * header, an optional filter chip row (or sort chips when there are no
 * filter options), an inline empty state and end-of-list pagination via
 * `onLoadMore`. The top nav bar floats above the grid.
 */
@Composable
fun MobileBrowseGrid(
    screenTitle: String,
    items: List<Content>,
    emptyMessage: String,
    onOpen: (Content) -> Unit,
    onLoadMore: () -> Unit,
    onTopBarClick: (String) -> Unit,
    filterOptions: List<String>,
    selectedFilter: Int,
    onFilterSelected: (Int) -> Unit,
    header: (@Composable (BrowseHeaderFocus) -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Sort is local UI state — chip taps apply immediately.
    var sort by remember { mutableStateOf(CatalogSort.FEATURED) }
    val sorted = remember(items, sort) {
        when (sort) {
            // FEATURED keeps the caller's order untouched; no copy is made.
            CatalogSort.FEATURED -> items
            // Unrated items map to -1.0 so they sort after every rated one. The sort is stable, so
            // ties keep their incoming order.
            CatalogSort.HIGHEST_RATED -> items.sortedByDescending { it.rating ?: -1.0 }
            // A missing year maps to -1, so undated items sort last.
            CatalogSort.NEWEST -> items.sortedByDescending { it.year ?: -1 }
        }
    }

    val gridState = rememberLazyGridState()
    // Re-keyed on the (already-sorted) list size so the pagination effect
    // restarts against the fresh layoutInfo when the list grows or shrinks.
    LaunchedEffect(gridState, sorted.size) {
        // snapshotFlow emits only when the index changes, so scrolling within one row does not
        // call onLoadMore again. With nothing laid out the index falls back to 0.
        snapshotFlow {
            val info = gridState.layoutInfo
            // Grid indices also count the full-span header and chip or empty rows. With 20 posters
            // and two leading rows, grid index 19 is poster 17, so the check fires two posters
            // early.
            info.visibleItemsInfo.lastOrNull()?.index ?: 0
        }.collect { lastVisible ->
            if (sorted.isNotEmpty() && lastVisible >= sorted.lastIndex) onLoadMore()
        }
    }

    // Focus requesters handed to the header; kept across recompositions.
    val headerFocus = remember {
        // Remembered without keys, so the header always gets the same requesters for the life of
        // this composable.
        BrowseHeaderFocus(FocusRequester(), FocusRequester(), null)
    }

    val screenPaddingHorizontal = MangoDimens.screenPaddingHorizontal

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(mangoBackground),
    ) {
        LazyVerticalGrid(
            // Column count follows from the minimum poster width.
            columns = GridCells.Adaptive(minSize = MangoDimens.posterWidth),
            state = gridState,
            modifier = Modifier.fillMaxSize(),
            // The fixed top bar floats over the content (Box alignment) —
            // `navBarHeight` of top padding keeps the first header clear of it.
            contentPadding = PaddingValues(
                start = screenPaddingHorizontal,
                top = MangoDimens.navBarHeight,
                end = screenPaddingHorizontal,
                bottom = 24.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(MangoDimens.rowSpacing),
            horizontalArrangement = Arrangement.spacedBy(MangoDimens.cardSpacing),
        ) {
            // Screen header — full-span.
            item(span = { GridItemSpan(maxLineSpan) }) {
                BrowseHeader(screenTitle = screenTitle, header = header, focus = headerFocus)
            }

            // Sub-tab filter chip row.
            if (filterOptions.isNotEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    ChipRow(
                        options = filterOptions,
                        selected = selectedFilter,
                        onSelect = onFilterSelected,
                    )
                }
            }

            // Sort chips — shown only when there are no filter options.
            if (filterOptions.isEmpty()) {
                // The sort state survives while hidden. If filter options appear later, the last
                // chosen sort still applies.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    SortChips(sort = sort, onSort = { sort = it })
                }
            }

            // The empty state sits below the header and chips, so those stay usable when nothing
            // is listed.
            if (sorted.isEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    EmptyMessage(message = emptyMessage)
                }
            }

            // The key must be unique across the list. Compose throws when a key repeats, so the
            // same providerId and id must not appear twice.
            items(
                items = sorted,
                key = { "${it.providerId}:${it.id}" },
            ) { content ->
                PosterCard(content = content, onOpen = onOpen)
            }
        }

        // Top nav bar floats above the grid.
        TopNavBar(
            false,
            Modifier.align(Alignment.TopCenter),
            onNavigate = onTopBarClick,
        )
    }
}

/**
 * Horizontally scrolling [FilterChip] row used for the grid's optional
 * sub-tab selector (single-select).
 */
@Composable
internal fun ChipRow(
    options: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
) {
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        contentPadding = PaddingValues(0.dp),
    ) {
        items(options.size) { index ->
            FilterChip(
                selected = index == selected,
                onClick = { onSelect(index) },
                label = { Text(options[index]) },
            )
        }
    }
}
