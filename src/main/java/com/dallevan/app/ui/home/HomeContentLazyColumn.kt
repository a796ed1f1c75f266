/*
 * Builds the home screen's vertical list: a hero item, then one ContentRow per section, then a
 * bottom spacer. The constructor captures every callback and piece of shared state, and invoke()
 * must be called from composition. The nested-scroll connection sits on the column so
 * HeroScrollLock can swallow pre-scroll while heroRegionFocused is true. Row focus and selection
 * write back into the shared MutableState fields, and a restore sends the saved focus requester,
 * row list state and item index to a single row.
 */
package com.dallevan.app.ui.home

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
import androidx.compose.ui.input.nestedscroll.nestedScroll
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.RowStyle
import com.dallevan.app.ui.components.ContentRow
import com.dallevan.app.ui.theme.MangoDimens
import kotlinx.coroutines.CoroutineScope

/**
 * Constructor values are read on each composition of invoke(); restoreRowIndex and
 * restoreItemIndex only matter while isRestoring is true.
 */
internal class HomeContentLazyColumn(
    private val heroScrollLock: HeroScrollLock,
    private val listState: LazyListState,
    private val state: HomeUiState.Success,
    private val onNavigate: (String) -> Unit,
    private val onToggleMyList: (Content) -> Unit,
    private val findTrailer: suspend (Content) -> String,
    private val coroutineScope: CoroutineScope,
    private val savedIds: Set<String>,
    private val onResume: (Content) -> Unit,
    private val isRestoring: Boolean,
    private val restoreRowIndex: Int?,
    private val restoreItemIndex: Int?,
    private val restoreRowListState: LazyListState,
    private val lastFocusedSectionId: MutableState<String?>,
    private val lastFocusedContentId: MutableState<String?>,
    private val playFocusRequester: FocusRequester,
    private val homeNavFocusRequester: FocusRequester,
    private val heroRegionFocused: MutableState<Boolean>,
    private val restoreFocusRequester: FocusRequester,
    private val focusedRowIndex: MutableState<Int?>,
) {
    @Composable
    operator fun invoke() {
        LazyColumn(
            modifier = Modifier
                .nestedScroll(heroScrollLock)
                .fillMaxSize(),
            state = listState,
        ) {
            // The hero is always item 0 of listState, which is the item ScrollToPlayFocus scrolls
            // back to.
            item(key = "hero") {
                HomeHeroSection(
                    state = state,
                    playFocusRequester = playFocusRequester,
                    onNavigate = onNavigate,
                    onToggleMyList = onToggleMyList,
                    findTrailer = findTrailer,
                    homeNavFocusRequester = homeNavFocusRequester,
                    coroutineScope = coroutineScope,
                    listState = listState,
                    savedIds = savedIds,
                    heroRegionFocused = heroRegionFocused,
                )
            }

            // Item keys must be unique within the column, so section ids must not repeat and none
            // may equal "hero" or "bottom_spacer".
            itemsIndexed(state.sections, key = { _, section -> section.id }) { rowIndex, section ->
                val rowOnItemClick: (Content) -> Unit =
                    if (section.style == RowStyle.CONTINUE_WATCHING) onResume
                    else remember(onNavigate) { navigateRowTo(onNavigate) }

                // Only one row can match restoreRowIndex, so restoreRowListState and
                // restoreFocusRequester never go to two rows in the same pass. For example, with
                // isRestoring true, restoreRowIndex 2 and restoreItemIndex null, row 2 gets
                // position 0 plus the restore requester, while every other row gets a null
                // requester, position 0 and its own remembered state.
                val restoreThisRow = isRestoring && restoreRowIndex == rowIndex
                val savedPosition = if (restoreThisRow) restoreItemIndex ?: 0 else 0
                val rowFocusRequester: FocusRequester? = if (restoreThisRow) restoreFocusRequester else null
                val rowState: LazyListState =
                    if (restoreThisRow) restoreRowListState else rememberLazyListState()

                // Only row 0 gets a first-row focus callback, remembered until coroutineScope or
                // listState changes.
                val firstRowOnFocus: (() -> Unit)? =
                    if (rowIndex == 0) {
                        remember(coroutineScope, listState) {
                            heroFocusAction(coroutineScope, heroRegionFocused, listState, playFocusRequester)
                        }
                    } else null
                ContentRow(
                    section = section,
                    onItemClick = rowOnItemClick,
                    onFocus = remember(lastFocusedSectionId, section, lastFocusedContentId) {
                        rowSelectionHandler(section, lastFocusedSectionId, lastFocusedContentId)
                    },
                    onFirstRowFocus = firstRowOnFocus,
                    titleScale = 0.75f,
                    rowFocusRequester = rowFocusRequester,
                    restoreItemIndex = savedPosition,
                    listState = rowState,
                    onRowFocused = remember(rowIndex) { rowFocusHandler(rowIndex, focusedRowIndex) },
                    modifier = Modifier.padding(bottom = MangoDimens.rowSpacing),
                )
            }
            item(key = "bottom_spacer", content = bottomSpacerContent())
        }
    }
}
