/*
 * Renders one row of a lazy grid as a horizontal row of content cards and keeps shared focus state
 * in sync as the user moves between them. Focusing a card records its id and its row and column,
 * and the card at that recorded position is given `firstCardFocusRequester`, so that requester
 * points at the last focused card. Focus anywhere inside a row updates the focused-row index. Only
 * row 0 intercepts the Up key: it scrolls the list to the top and moves focus to the selected
 * filter chip, the sort bar, or the nav bar.
 */
package com.dallevan.app.ui.browse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import com.dallevan.app.data.model.Content
import com.dallevan.app.ui.components.ContentCard
import com.dallevan.app.ui.theme.MangoDimens
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Item content for `itemsIndexed`: one grid row of content cards. */
class ItemsIndexedItemContent(
    private val items: List<List<Content>>,
    private val focusedGridRowIndexDelegate: MutableState<Int>,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val hasFilterBar: Boolean,
    private val filterChipFocusRequesters: List<FocusRequester>,
    private val selectedFilterIndex: Int,
    private val sortBarFocusRequester: FocusRequester,
    private val navFocusRequester: FocusRequester,
    private val onNavigate: (Content) -> Unit,
    private val firstCardFocusRequester: FocusRequester,
    private val posterScale: Float,
    private val lastFocusedContentIdDelegate: MutableState<String>,
    private val targetRowIndexDelegate: MutableState<Int>,
    private val targetColIndexDelegate: MutableState<Int>,
) {
    /**
     * `i` is the row index into `items` and must be in range, or `items[row]` throws; `scope` is
     * not read.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val row = i
        val rowItems = items[row]
        val modifier = Modifier
            .padding(
                horizontal = MangoDimens.screenPaddingHorizontal,
                vertical = MangoDimens.rowSpacing / 2,
            )
        // Keyed on `row` so the same lambda is reused while this composable shows the same row;
        // `hasFocus` is also true when a child card holds focus.
        val onFocusChanged = remember(row) {
            { state: FocusState ->
                if (state.hasFocus) {
                    focusedGridRowIndexDelegate.value = row
                }
            }
        }
        val baseModifier = modifier.onFocusChanged(onFocusChanged)
        var rowModifier = baseModifier
        // Only the top row needs the Up handler; lower rows leave Up to normal focus movement.
        if (row == 0) {
            val onKeyEvent = remember(
                coroutineScope,
                listState,
                hasFilterBar,
                filterChipFocusRequesters,
                selectedFilterIndex,
            ) {
                { keyEvent: KeyEvent ->
                    if (keyEvent.key == Key.DirectionUp) {
                        // Both key-down and key-up of Up return true, so neither reaches default
                        // focus search, but only key-down launches the scroll.
                        if (keyEvent.type == KeyEventType.KeyDown) {
                            coroutineScope.launch {
                                // Scrolling to offset 0 of item 0 runs first, inside the
                                // coroutine, so the header controls are brought back into view
                                // before focus is requested.
                                listState.scrollToItem(0, 0)
                                val target = if (hasFilterBar) {
                                    // `getOrNull` yields null when `selectedFilterIndex` is
                                    // outside the chip list, for example index 3 with two chips,
                                    // which sends focus to the nav bar.
                                    filterChipFocusRequesters.getOrNull(
                                        selectedFilterIndex,
                                    )
                                } else {
                                    sortBarFocusRequester
                                }
                                // Fall back to the nav bar when no filter chip is available
                                runCatching { (target ?: navFocusRequester).requestFocus() }
                            }
                        }
                        true
                    } else {
                        false
                    }
                }
            }
            rowModifier = rowModifier.onPreviewKeyEvent(onKeyEvent)
        }
        val horizontalArrangement = Arrangement.spacedBy(MangoDimens.cardSpacing)
        Row(
            modifier = rowModifier,
            horizontalArrangement = horizontalArrangement,
        ) {
            for (index in 0 until rowItems.size) {
                val item = rowItems[index]
                val onClick = remember(onNavigate, item) {
                    { onNavigate(item) }
                }
                // Exactly the card at the recorded row and column gets the shared requester; with
                // target (2, 1), only the second card of the third row gets it, and every other
                // card gets null.
                val cardFocusRequester =
                    if (row == targetRowIndexDelegate.value &&
                        index == targetColIndexDelegate.value
                    ) {
                        firstCardFocusRequester
                    } else {
                        null
                    }
                val itemScale = posterScale
                // Writing the row and column on focus moves the target, so on recomposition the
                // shared requester follows the newly focused card.
                val onFocusChange = remember(lastFocusedContentIdDelegate, item, row, index) {
                    { focused: Boolean ->
                        if (focused) {
                            lastFocusedContentIdDelegate.value = item.id
                            targetRowIndexDelegate.value = row
                            targetColIndexDelegate.value = index
                        }
                    }
                }
                ContentCard(
                    content = item,
                    onClick = onClick,
                    requester = cardFocusRequester,
                    scale = itemScale,
                    onFocusChange = onFocusChange,
                )
            }
        }
    }
}
