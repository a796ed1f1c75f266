/*
 * Shows a browse screen for a list of content, switching between a loading skeleton, a full-screen
 * error and the loaded content according to a RowsBrowseUiState. Loaded content goes either to
 * MobileBrowseGrid, as one flat list of items, or to a vertical LazyColumn of titled horizontal
 * rows. The LazyColumn layouts reserve list index 0 for the title and index 1 for the filter or
 * sort bar, so content rows start at index 2, and they draw a TopNavBar over the list. Focus moves
 * through explicit FocusRequester links between the nav bar, chips, sort pills and cards. A
 * navRegionFocused flag blocks scrolling while focus is in the nav bar, and a LaunchedEffect keyed
 * on the focused row scrolls that row to the middle. MoviesScreen and TvShowsScreen collect a
 * TypeBrowseViewModel's flows and pass them to RowsBrowseContent in the grid layout, with a genre
 * DropdownPicker as the header action.
 */
package com.dallevan.app.ui.browse

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.HomeSection
import com.dallevan.app.navigation.MangoRoutes
import com.dallevan.app.navigation.routeForNavLabel
import com.dallevan.app.ui.components.DropdownPicker
import com.dallevan.app.ui.components.FullScreenErrorState
import com.dallevan.app.ui.components.GridLoadingSkeleton
import com.dallevan.app.ui.components.RowsLoadingSkeleton
import com.dallevan.app.ui.components.TvFocusSurface
import com.dallevan.app.ui.detail.PendingDetailCache
import com.dallevan.app.ui.home.TopNavBar
import com.dallevan.app.ui.home.mangoNavItems
import com.dallevan.app.ui.mobile.MobileBrowseGrid
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.mangoSurfaceHigh
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.MangoMotion
import kotlinx.coroutines.launch

/**
 * Column count of the grid layout, used to chunk items into rows, to size cards and to split a
 * flat index into row and column; with 7, flat index 17 maps to row 17 / 7 = 2 and column 17 % 7 =
 * 3.
 */
const val GRID_COLUMNS = 7

/**
 * Entry point shared by the browse screens, which picks what to draw from uiState and layout
 * alone. filterOptions, onLoadMore and headerAction only reach the loaded layouts, and onLoadMore
 * and headerAction only reach the grid path.
 */
@Composable
fun RowsBrowseContent(
    screenTitle: String,
    navLabel: String,
    uiState: RowsBrowseUiState,
    onNavigate: (String) -> Unit,
    onRetry: () -> Unit,
    emptyMessage: String = "Nothing to show here right now.",
    layout: RowsBrowseLayout = RowsBrowseLayout.ROWS,
    onLoadMore: () -> Unit = {},
    filterOptions: List<String> = emptyList(),
    selectedFilterIndex: Int = 0,
    onFilterSelected: (Int) -> Unit = {},
    headerAction: (@Composable (BrowseHeaderFocus) -> Unit)? = null
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(mangoBackground),
        contentAlignment = Alignment.TopStart
    ) {
        when (uiState) {
            is RowsBrowseUiState.Loading -> {
                // Loading and Error share a wrapper that keeps the nav bar visible and focused, so
                // the user can still leave the screen before any content exists.
                RowsBrowseTransientState(navLabel, onNavigate) {
                    if (layout == RowsBrowseLayout.GRID) {
                        GridLoadingSkeleton(screenTitle = screenTitle)
                    } else {
                        RowsLoadingSkeleton()
                    }
                }
            }

            is RowsBrowseUiState.Error -> {
                RowsBrowseTransientState(navLabel, onNavigate) {
                    FullScreenErrorState(
                        message = uiState.message,
                        onRetry = onRetry
                    )
                }
            }

            is RowsBrowseUiState.Loaded -> {
                if (layout == RowsBrowseLayout.GRID) {
                    // The grid has no section headings, so all sections are joined in order:
                    // sections with 3 and 4 items give one list of 7.
                    val gridItems = uiState.sections.flatMap { it.items }
                    MobileBrowseGrid(
                        screenTitle = screenTitle,
                        items = gridItems,
                        emptyMessage = emptyMessage,
                        onOpen = { item ->
                            item.providerId?.let { providerId ->
                                PendingDetailCache.stash(item)
                                // Items without a providerId are ignored on click, because the
                                // detail route cannot be built without one; the item is stashed in
                                // PendingDetailCache before navigating.
                                onNavigate(MangoRoutes.detail(providerId, item.type, item.id))
                            }
                        },
                        onLoadMore = onLoadMore,
                        onTopBarClick = { route ->
                            routeForNavLabel(route)?.let(onNavigate)
                        },
                        filterOptions = filterOptions,
                        selectedFilter = selectedFilterIndex,
                        onFilterSelected = onFilterSelected,
                        header = headerAction
                    )
                } else {
                    RowsBrowseLoadedContent(
                        screenTitle = screenTitle,
                        navLabel = navLabel,
                        sections = uiState.sections,
                        onNavigate = onNavigate,
                        emptyMessage = emptyMessage,
                        filterOptions = filterOptions,
                        selectedFilterIndex = selectedFilterIndex,
                        onFilterSelected = onFilterSelected
                    )
                }
            }
        }
    }
}

/**
 * Overlays the nav bar on a full-size placeholder and moves focus to it once, when this composable
 * enters composition.
 */
@Composable
private fun RowsBrowseTransientState(
    navLabel: String,
    onNavigate: (String) -> Unit,
    content: @Composable () -> Unit
) {
    val navFocusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        // requestFocus throws if the requester is not yet attached to a focusable node, so the
        // failure is swallowed instead of crashing the first frame.
        runCatching { navFocusRequester.requestFocus() }
    }
    Box(modifier = Modifier.fillMaxSize()) {
        content()
        // Declared after content so that, within the Box, it draws above the placeholder; indexOf
        // gives -1 when navLabel is not one of mangoNavItems.
        TopNavBar(
            false,
            Modifier.align(Alignment.TopCenter),
            mangoNavItems.indexOf(navLabel),
            navFocusRequester,
            onNavigate = { label -> routeForNavLabel(label)?.let(onNavigate) }
        )
    }
}

/**
 * Row layout for loaded sections: a title, an optional filter chip bar and one horizontal LazyRow
 * per section, under an overlaid nav bar that starts with focus.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun RowsBrowseLoadedContent(
    screenTitle: String,
    navLabel: String,
    sections: List<HomeSection>,
    onNavigate: (String) -> Unit,
    emptyMessage: String,
    filterOptions: List<String> = emptyList(),
    selectedFilterIndex: Int = 0,
    onFilterSelected: (Int) -> Unit = {}
) {
    // Local helper shared by every card in this layout, with the same providerId guard and cache
    // stash as the grid path above.
    fun navigateToContent(content: Content) {
        val providerId = content.providerId ?: return
        PendingDetailCache.stash(content)
        onNavigate(MangoRoutes.detail(providerId, content.type, content.id))
    }

    val hasFilterBar = filterOptions.isNotEmpty()
    // Keyed on the option count, so a different number of filters builds a fresh requester list of
    // the same length, and index i always pairs with chip i.
    val filterChipFocusRequesters = remember(filterOptions.size) { List(filterOptions.size) { FocusRequester() } }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    val navFocusRequester = remember { FocusRequester() }
    val firstRowFocusRequester = remember { FocusRequester() }
    val firstRowListState = rememberLazyListState()
    var firstRowFocusedIndex by remember { mutableStateOf(0) }
    // Clamps the remembered column to the current first row: a saved column 9 with a 5-item first
    // row becomes 4, and an empty or missing first row gives 0.
    val firstRowFocusIndex = firstRowFocusedIndex.coerceIn(
        0,
        ((sections.firstOrNull()?.items?.size ?: 0) - 1).coerceAtLeast(0)
    )
    // Ensures the initial nav-bar focus runs for the first sections value only; later section
    // updates keep whatever focus the user has moved to.
    var hasRequestedInitialFocus by remember { mutableStateOf(false) }
    // Starts true because focus first goes to the nav bar; it only drops to false here and is
    // never set back to true.
    var navRegionFocused by remember { mutableStateOf(true) }
    var focusedRowIndex by remember { mutableStateOf<Int?>(null) }

    LaunchedEffect(sections) {
        if (hasRequestedInitialFocus) return@LaunchedEffect
        hasRequestedInitialFocus = true
        runCatching { navFocusRequester.requestFocus() }
    }

    // Swallows user scrolling while focus sits in the nav bar.
    val navScrollLock = remember {
        // Returning all of available in onPreScroll consumes the whole scroll before the list sees
        // it, so the list stays put; Offset.Zero lets it scroll normally.
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
                if (navRegionFocused) available else Offset.Zero
        }
    }

    // Any scroll away from the very top means focus has left the nav bar, so the flag is cleared
    // and the scroll lock lifts.
    LaunchedEffect(listState) {
        snapshotFlow {
            listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset
        }.collect { (firstIndex, firstOffset) ->
            if (navRegionFocused && (firstIndex > 0 || firstOffset > 0)) {
                navRegionFocused = false
            }
        }
    }

    // Takes over from the default bring-into-view scrolling and centres the focused row; it reruns
    // when the row changes or when the nav flag clears.
    LaunchedEffect(focusedRowIndex, navRegionFocused) {
        val row = focusedRowIndex ?: return@LaunchedEffect
        if (navRegionFocused) return@LaunchedEffect
        // List items 0 and 1 are the title and the filter bar.
        val listIndex = row + 2
        // Only visible items have layout info, which decides between a measured centring scroll
        // and a jump.
        val rowInfo = listState.layoutInfo.visibleItemsInfo
            .firstOrNull { it.index == listIndex }
        if (rowInfo != null) {
            // Example: viewport height 1000, row offset 700 and size 300 give row centre 850, so
            // the list scrolls by 850 - 500 = 350 and the row ends up centred.
            val viewportCenter = listState.layoutInfo.viewportSize.height / 2f
            val rowCenter = rowInfo.offset + (rowInfo.size / 2f)
            listState.animateScrollBy(rowCenter - viewportCenter)
        } else {
            // An off-screen row has no offset to measure, so the list animates to the item, which
            // brings its top to the start of the viewport.
            listState.animateScrollToItem(listIndex)
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // With no sections and no filter bar there is nothing to focus below the nav bar, so a
        // centred message replaces the whole list.
        if (sections.isEmpty() && !hasFilterBar) {
            Text(
                text = emptyMessage,
                style = MaterialTheme.typography.bodyLarge,
                color = textSecondary,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = MangoDimens.screenPaddingHorizontal)
            )
        } else {
            // Bring-into-view requests from focused children use
            // MangoMotion.disabledBringIntoViewSpec in this subtree, leaving vertical positioning
            // to the centring effect above.
            CompositionLocalProvider(LocalBringIntoViewSpec provides MangoMotion.disabledBringIntoViewSpec) {
                LazyColumn(
                    state = listState,
                    modifier = Modifier
                        .fillMaxSize()
                        .nestedScroll(navScrollLock),
                    contentPadding = PaddingValues(top = MangoDimens.navBarHeight + 24.dp),
                    verticalArrangement = Arrangement.spacedBy(MangoDimens.cardSpacing)
                ) {
                    item {
                        Text(
                            text = screenTitle,
                            style = MaterialTheme.typography.displayMedium,
                            color = textPrimary,
                            modifier = Modifier.padding(
                                horizontal = MangoDimens.screenPaddingHorizontal,
                                vertical = 4.dp
                            )
                        )
                    }
                    // Emitted even when there are no filters, so the list index of section row r
                    // stays r + 2, which the centring effect depends on.
                    item {
                        if (hasFilterBar) {
                            LazyRow(
                                contentPadding = PaddingValues(horizontal = MangoDimens.screenPaddingHorizontal),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // Chips move focus up to the nav bar, and down to the first row
                                // only when a first row exists.
                                itemsIndexed(filterOptions) { index, option ->
                                    CatalogSortPill(
                                        label = option,
                                        selected = index == selectedFilterIndex,
                                        onClick = { onFilterSelected(index) },
                                        focusRequester = filterChipFocusRequesters.getOrNull(index),
                                        upRequester = navFocusRequester,
                                        downRequester = if (sections.isNotEmpty()) firstRowFocusRequester else null
                                    )
                                }
                            }
                        }
                    }
                    // With filters but no sections, the message sits below the chips, so the user
                    // can still pick another filter.
                    if (sections.isEmpty()) {
                        item {
                            Text(
                                text = emptyMessage,
                                style = MaterialTheme.typography.bodyLarge,
                                color = textSecondary,
                                modifier = Modifier.padding(horizontal = MangoDimens.screenPaddingHorizontal)
                            )
                        }
                    }
                    itemsIndexed(sections) { rowIndex, section ->
                        Column {
                            Text(
                                text = section.title,
                                style = MaterialTheme.typography.titleMedium,
                                color = textPrimary,
                                modifier = Modifier.padding(horizontal = MangoDimens.screenPaddingHorizontal)
                            )
                            LazyRow(
                                state = if (rowIndex == 0) firstRowListState else rememberLazyListState(),
                                contentPadding = PaddingValues(horizontal = MangoDimens.screenPaddingHorizontal),
                                horizontalArrangement = Arrangement.spacedBy(MangoDimens.cardSpacing)
                            ) {
                                itemsIndexed(section.items) { colIndex, content ->
                                    TvFocusSurface(
                                        onClick = { navigateToContent(content) },
                                        modifier = Modifier.width(MangoDimens.posterWidth),
                                        focusRequester = if (rowIndex == 0 && colIndex == firstRowFocusIndex) {
                                            firstRowFocusRequester
                                        } else {
                                            null
                                        },
                                        onFocusChanged = { focused ->
                                            if (focused) {
                                                navRegionFocused = false
                                                focusedRowIndex = rowIndex
                                                if (rowIndex == 0) {
                                                    firstRowFocusedIndex = colIndex
                                                }
                                            }
                                        }
                                    ) {
                                        Text(
                                            text = content.title,
                                            color = textPrimary,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Arguments are positional: the fifth is the focus target below the nav bar, the sixth
        // maps labels to routes, and the last is a callback that runs the list focus hand-off
        // below, or null when there is nothing to focus.
        TopNavBar(
            false,
            Modifier.align(Alignment.TopCenter),
            mangoNavItems.indexOf(navLabel),
            navFocusRequester,
            if (hasFilterBar) {
                // With a filter bar, focus goes down to the chip of the selected filter; getOrNull
                // gives null if the selected index is past the last chip.
                filterChipFocusRequesters.getOrNull(selectedFilterIndex)
            } else if (sections.isNotEmpty()) {
                firstRowFocusRequester
            } else {
                null
            },
            { label -> routeForNavLabel(label)?.let(onNavigate) },
            if (sections.isEmpty() && !hasFilterBar) {
                null
            } else {
                {
                    // The flag is cleared first so the scroll lock no longer swallows the scrolls
                    // that follow.
                    navRegionFocused = false
                    scope.launch {
                        // Scrolls to the top before requesting focus so the chip row and first row
                        // are composed and their requesters are attached.
                        listState.scrollToItem(0)
                        if (hasFilterBar) {
                            runCatching { filterChipFocusRequesters.getOrNull(selectedFilterIndex)?.requestFocus() }
                        } else {
                            // The first row's LazyRow only composes visible cards, so it is
                            // scrolled to the remembered column first, making the card that holds
                            // the requester exist before focus is requested.
                            firstRowListState.scrollToItem(firstRowFocusIndex)
                            runCatching { firstRowFocusRequester.requestFocus() }
                        }
                    }
                }
            }
        )
    }
}

/**
 * Title with an optional header control; the control gets the focus links in focus and is placed
 * 18 dp after the title only when headerAction is non-null.
 */
@Composable
private fun BrowseTitleRow(
    title: String,
    headerAction: (@Composable (BrowseHeaderFocus) -> Unit)?,
    focus: BrowseHeaderFocus
) {
    Row(
        modifier = Modifier.padding(horizontal = MangoDimens.screenPaddingHorizontal, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.displayMedium,
            color = textPrimary
        )
        if (headerAction != null) {
            Spacer(modifier = Modifier.width(18.dp))
            headerAction(focus)
        }
    }
}

/**
 * One pill per CatalogSort entry, keyed by name. Only the currently selected pill gets
 * focusRequester, so focus entering the bar from above or below lands on the active sort.
 */
@Composable
private fun CatalogSortBar(
    selected: CatalogSort,
    onSortSelected: (CatalogSort) -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    upRequester: FocusRequester? = null,
    downRequester: FocusRequester? = null
) {
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = MangoDimens.screenPaddingHorizontal),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(CatalogSort.entries, key = { it.name }) { option ->
            CatalogSortPill(
                label = option.label,
                selected = option == selected,
                onClick = { onSortSelected(option) },
                focusRequester = if (option == selected) focusRequester else null,
                upRequester = upRequester,
                downRequester = downRequester
            )
        }
    }
}

/**
 * Pill used for filter chips and sort options; up and down requesters link it into the screen's
 * vertical focus chain.
 */
@Composable
private fun CatalogSortPill(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null,
    upRequester: FocusRequester? = null,
    downRequester: FocusRequester? = null
) {
    var focused by remember { mutableStateOf(false) }
    // Selected wins over focused: a selected pill uses mangoBackground text on the arcAccent fill
    // whether focused or not.
    val fg = when {
        selected -> mangoBackground
        focused -> textPrimary
        else -> textSecondary
    }
    val bg = if (selected) arcAccent else mangoSurfaceHigh
    // RoundedCornerShape(50) is a 50 percent corner radius, which makes the ends fully round;
    // focusScale 1f keeps the pill from scaling when focused.
    TvFocusSurface(
        onClick = onClick,
        shape = RoundedCornerShape(50),
        unfocusedColor = bg,
        focusRequester = focusRequester,
        focusUp = upRequester,
        focusDown = downRequester,
        focusScale = 1f,
        onFocusChanged = { focused = it }
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = if (focused || selected) FontWeight.Bold else FontWeight.Medium,
            color = fg,
            maxLines = 1,
            overflow = TextOverflow.Clip
        )
    }
}

/**
 * Grid layout: items are sorted by the chosen CatalogSort and chunked into rows of GRID_COLUMNS
 * below a title row and a filter and sort bar. It restores focus to the last opened or focused
 * card and calls onLoadMore as the end of the grid comes into view.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun RowsBrowseGridContent(
    screenTitle: String,
    navLabel: String,
    items: List<Content>,
    onNavigate: (String) -> Unit,
    emptyMessage: String,
    onLoadMore: () -> Unit,
    filterOptions: List<String> = emptyList(),
    selectedFilterIndex: Int = 0,
    onFilterSelected: (Int) -> Unit = {},
    headerAction: (@Composable (BrowseHeaderFocus) -> Unit)? = null
) {
    fun navigateToContent(content: Content) {
        val providerId = content.providerId ?: return
        PendingDetailCache.stash(content)
        onNavigate(MangoRoutes.detail(providerId, content.type, content.id))
    }

    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val navFocusRequester = remember { FocusRequester() }
    val sortBarFocusRequester = remember { FocusRequester() }
    val firstCardFocusRequester = remember { FocusRequester() }
    var hasRequestedInitialFocus by remember { mutableStateOf(false) }
    val hasFilterBar = filterOptions.isNotEmpty()
    val hasHeader = headerAction != null
    val headerFocusRequester = remember { FocusRequester() }
    val filterChipFocusRequesters =
        remember(filterOptions.size) { List(filterOptions.size) { FocusRequester() } }
    // Held only in remember, so the sort resets to FEATURED whenever this composable leaves and
    // re-enters composition.
    var sort by remember { mutableStateOf(CatalogSort.FEATURED) }
    // rememberSaveable keeps the last focused id across saved-state restoration, which the focus
    // restore below relies on.
    var lastFocusedContentId by rememberSaveable { mutableStateOf<String?>(null) }
    val sortedItems = remember(items, sort) {
        when (sort) {
            CatalogSort.FEATURED -> items
            // Missing ratings or years count as -1 and sort after every real value;
            // sortedByDescending is stable, so ties keep their incoming order.
            CatalogSort.HIGHEST_RATED -> items.sortedByDescending { it.rating ?: -1.0 }
            CatalogSort.NEWEST -> items.sortedByDescending { it.year ?: -1 }
        }
    }
    // 17 items give rows of 7, 7 and 3; only the last row can be shorter than GRID_COLUMNS.
    val rows = remember(sortedItems) { sortedItems.chunked(GRID_COLUMNS) }
    // Finds where the saved id sits in the current order; an id that is no longer present gives
    // -1, turned into null so no restore is attempted.
    val restoredFlatIndex = remember(sortedItems) {
        lastFocusedContentId?.let { id ->
            sortedItems.indexOfFirst { it.id == id }.takeIf { it >= 0 }
        }
    }
    // The initial values split the flat index into row and column; remember has no key, so later
    // changes to restoredFlatIndex do not reset them, and only focus changes move them.
    var targetRowIndex by remember { mutableStateOf(restoredFlatIndex?.let { it / GRID_COLUMNS } ?: 0) }
    var targetColIndex by remember { mutableStateOf(restoredFlatIndex?.let { it % GRID_COLUMNS } ?: 0) }
    // Focus starts in the nav region only when there is no saved card to return to.
    var navRegionFocused by remember { mutableStateOf(lastFocusedContentId == null) }
    var focusedGridRowIndex by remember { mutableStateOf<Int?>(null) }

    // Runs once, for the first items value. Without a restore target it focuses the nav bar;
    // otherwise it brings the saved row into the list and focuses the card that holds
    // firstCardFocusRequester.
    LaunchedEffect(items) {
        if (hasRequestedInitialFocus) return@LaunchedEffect
        hasRequestedInitialFocus = true
        if (restoredFlatIndex == null) {
            runCatching { navFocusRequester.requestFocus() }
            return@LaunchedEffect
        }
        // List items 0 and 1 are the title row and the filter/sort bar.
        val listIndex = targetRowIndex + 2
        val visible = listState.layoutInfo.visibleItemsInfo.any { it.index == listIndex }
        // The card must be composed before its requester can take focus, so an off-screen row is
        // scrolled to first.
        if (!visible) {
            listState.scrollToItem(listIndex)
        }
        runCatching { firstCardFocusRequester.requestFocus() }
    }

    // Swallows user scrolling while focus sits in the nav bar.
    val navScrollLock = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
                if (navRegionFocused) available else Offset.Zero
        }
    }

    LaunchedEffect(listState) {
        snapshotFlow {
            listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset
        }.collect { (firstIndex, firstOffset) ->
            if (navRegionFocused && (firstIndex > 0 || firstOffset > 0)) {
                navRegionFocused = false
            }
        }
    }

    // Keyed on rows.size so the collector restarts with the new row count after more items arrive.
    LaunchedEffect(listState, rows.size) {
        snapshotFlow {
            listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index
        }.collect { lastVisibleIndex ->
            if (lastVisibleIndex == null || rows.isEmpty()) return@collect
            // Grid rows sit at list indices 2..rows.size + 1.
            if (lastVisibleIndex >= rows.size) {
                onLoadMore()
            }
        }
    }

    // Same centring rule as the row layout, keyed on the focused grid row instead of a section
    // row.
    LaunchedEffect(focusedGridRowIndex, navRegionFocused) {
        val row = focusedGridRowIndex ?: return@LaunchedEffect
        if (navRegionFocused) return@LaunchedEffect
        val listIndex = row + 2
        val rowInfo = listState.layoutInfo.visibleItemsInfo
            .firstOrNull { it.index == listIndex }
        if (rowInfo != null) {
            val viewportCenter = listState.layoutInfo.viewportSize.height / 2f
            val rowCenter = rowInfo.offset + (rowInfo.size / 2f)
            listState.animateScrollBy(rowCenter - viewportCenter)
        } else {
            listState.animateScrollToItem(listIndex)
        }
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Fits GRID_COLUMNS cards and six gaps into the width left after side padding. Example: if
        // maxWidth were 960 dp, padding 48 dp, spacing 16 dp and poster width 150 dp, (960 - 96 -
        // 96) / 7 / 150 ≈ 0.73; the result is kept between 0.3 and 1.0.
        val cardScale =
            ((maxWidth - MangoDimens.screenPaddingHorizontal * 2 - MangoDimens.cardSpacing * 6) / GRID_COLUMNS /
                MangoDimens.posterWidth).coerceIn(0.3f, 1.0f)
        // With no items but a header, the title row and header control stay on screen, so the
        // genre picker can still be reached, and the message fills the remaining height.
        if (items.isEmpty() && headerAction != null) {
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(top = MangoDimens.navBarHeight + 24.dp),
                horizontalAlignment = Alignment.Start
            ) {
                BrowseTitleRow(
                    title = screenTitle,
                    headerAction = headerAction,
                    focus = BrowseHeaderFocus(
                        requester = headerFocusRequester,
                        up = navFocusRequester,
                        down = null
                    )
                )
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = emptyMessage,
                        style = MaterialTheme.typography.bodyLarge,
                        color = textSecondary,
                        modifier = Modifier.padding(horizontal = MangoDimens.screenPaddingHorizontal)
                    )
                }
            }
        } else if (items.isEmpty()) {
            Text(
                text = emptyMessage,
                style = MaterialTheme.typography.bodyLarge,
                color = textSecondary,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = MangoDimens.screenPaddingHorizontal)
            )
        } else {
            CompositionLocalProvider(LocalBringIntoViewSpec provides MangoMotion.disabledBringIntoViewSpec) {
                LazyColumn(
                    state = listState,
                    modifier = Modifier
                        .fillMaxSize()
                        .nestedScroll(navScrollLock),
                    contentPadding = PaddingValues(top = MangoDimens.navBarHeight + 24.dp),
                    verticalArrangement = Arrangement.spacedBy(MangoDimens.cardSpacing)
                ) {
                    item {
                        // The header's down target is the selected filter chip when filters exist,
                        // otherwise the sort bar; getOrNull can give null for an out-of-range
                        // selected index.
                        BrowseTitleRow(
                            title = screenTitle,
                            headerAction = headerAction,
                            focus = BrowseHeaderFocus(
                                requester = headerFocusRequester,
                                up = navFocusRequester,
                                down = if (hasFilterBar) {
                                    filterChipFocusRequesters.getOrNull(selectedFilterIndex)
                                } else {
                                    sortBarFocusRequester
                                }
                            )
                        )
                    }
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            if (hasFilterBar) {
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = MangoDimens.screenPaddingHorizontal),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    itemsIndexed(filterOptions) { index, option ->
                                        CatalogSortPill(
                                            label = option,
                                            selected = index == selectedFilterIndex,
                                            onClick = { onFilterSelected(index) },
                                            focusRequester = filterChipFocusRequesters.getOrNull(index),
                                            upRequester = if (hasHeader) headerFocusRequester else navFocusRequester,
                                            downRequester = sortBarFocusRequester
                                        )
                                    }
                                }
                            }
                            CatalogSortBar(
                                selected = sort,
                                onSortSelected = { option ->
                                    sort = option
                                    scope.launch { listState.scrollToItem(0) }
                                },
                                focusRequester = sortBarFocusRequester,
                                upRequester = when {
                                    // Up from the sort bar follows the first existing element
                                    // above it: selected chip, then header, then nav bar.
                                    hasFilterBar -> filterChipFocusRequesters.getOrNull(selectedFilterIndex)
                                    hasHeader -> headerFocusRequester
                                    else -> navFocusRequester
                                },
                                downRequester = firstCardFocusRequester
                            )
                        }
                    }
                    itemsIndexed(rows) { rowIndex, row ->
                        Row(
                            modifier = Modifier.padding(horizontal = MangoDimens.screenPaddingHorizontal),
                            horizontalArrangement = Arrangement.spacedBy(MangoDimens.cardSpacing)
                        ) {
                            row.forEachIndexed { colIndex, content ->
                                TvFocusSurface(
                                    onClick = {
                                        lastFocusedContentId = content.id
                                        navigateToContent(content)
                                    },
                                    modifier = Modifier.width(MangoDimens.posterWidth * cardScale),
                                    focusRequester = if (rowIndex == targetRowIndex && colIndex == targetColIndex) {
                                        firstCardFocusRequester
                                    } else {
                                        null
                                    },
                                    onFocusChanged = { focused ->
                                        if (focused) {
                                            lastFocusedContentId = content.id
                                            targetRowIndex = rowIndex
                                            targetColIndex = colIndex
                                            focusedGridRowIndex = rowIndex
                                        }
                                    }
                                ) {
                                    Text(
                                        text = content.title,
                                        color = textPrimary,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // The header comes first in the down chain even with no items, because in that case it is
        // still shown on its own.
        val downRequester = if (hasHeader) {
            headerFocusRequester
        } else if (items.isEmpty()) {
            null
        } else if (hasFilterBar) {
            filterChipFocusRequesters.getOrNull(selectedFilterIndex)
        } else {
            sortBarFocusRequester
        }
        // With no items, moving down only focuses the header. With items, it clears the nav flag,
        // scrolls to the top so the target is composed, then focuses the header, the selected chip
        // or the sort bar in that order of preference.
        val onDownFromNav: (() -> Unit)? = if (items.isEmpty() && hasHeader) {
            { runCatching { headerFocusRequester.requestFocus() } }
        } else if (items.isNotEmpty()) {
            {
                navRegionFocused = false
                scope.launch {
                    listState.scrollToItem(0)
                    runCatching {
                        when {
                            hasHeader -> headerFocusRequester.requestFocus()
                            hasFilterBar -> filterChipFocusRequesters.getOrNull(selectedFilterIndex)?.requestFocus()
                            else -> sortBarFocusRequester.requestFocus()
                        }
                    }
                }
            }
        } else {
            null
        }
        TopNavBar(
            false,
            Modifier.align(Alignment.TopCenter),
            mangoNavItems.indexOf(navLabel),
            navFocusRequester,
            downRequester,
            { label -> routeForNavLabel(label)?.let(onNavigate) },
            onDownFromNav
        )
    }
}

/**
 * Movies entry point; the title also serves as the nav label, so it must equal an entry of
 * mangoNavItems for the nav bar to mark it.
 */
@Composable
fun MoviesScreen(
    onNavigate: (String) -> Unit,
    viewModel: MoviesViewModel = viewModel()
) {
    TypeBrowseScreen(
        title = "Movies",
        onNavigate = onNavigate,
        viewModel = viewModel
    )
}

/**
 * TV Shows entry point with the same rule that the title doubles as the nav label.
 */
@Composable
fun TvShowsScreen(
    onNavigate: (String) -> Unit,
    viewModel: TvShowsViewModel = viewModel()
) {
    TypeBrowseScreen(
        title = "TV Shows",
        onNavigate = onNavigate,
        viewModel = viewModel
    )
}

/**
 * Binds a TypeBrowseViewModel to the grid layout; no filterOptions are passed, so the genre picker
 * in the header is the only filter UI.
 */
@Composable
private fun TypeBrowseScreen(
    title: String,
    onNavigate: (String) -> Unit,
    viewModel: TypeBrowseViewModel
) {
    // The three flows are collected only while the lifecycle is at least started; each change
    // recomposes the screen with the new state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val selectedGenre by viewModel.selectedGenre.collectAsStateWithLifecycle()
    val genreOptions by viewModel.genreOptions.collectAsStateWithLifecycle()

    RowsBrowseContent(
        screenTitle = title,
        navLabel = title,
        uiState = uiState,
        onNavigate = onNavigate,
        onRetry = viewModel::load,
        emptyMessage = emptyBrowseMessage(title, selectedGenre),
        layout = RowsBrowseLayout.GRID,
        onLoadMore = viewModel::loadMore,
        headerAction = if (genreOptions.isEmpty()) {
            // With no genre options there is no header, so the grid falls back to its title-only
            // top and, when empty, its centred message.
            null
        } else {
            { focus ->
                DropdownPicker(
                    label = selectedGenre ?: ALL_GENRES_LABEL,
                    items = listOf(ALL_GENRES_LABEL) + genreOptions,
                    selectedIndex = selectedGenre?.let { genreOptions.indexOf(it) + 1 } ?: 0,
                    onItemSelected = { index ->
                        viewModel.selectGenre(if (index == 0) null else genreOptions[index - 1])
                    },
                    requester = focus.requester,
                    upRequester = focus.up,
                    downRequester = focus.down
                )
            }
        }
    )
}

/**
 * Used both as the picker label when no genre is selected and as its first item, which maps to a
 * null genre.
 */
private const val ALL_GENRES_LABEL = "All genres"
