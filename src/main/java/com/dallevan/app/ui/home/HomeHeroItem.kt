/*
 * Shows the hero section as one item of a lazy list, turning the home screen's callbacks and state
 * into HeroSection's parameters. A play request becomes a sources route, and opening an item's
 * detail goes through NavigateToContentRef. Focus on play becomes a HeroFocusAction, which sets
 * the shared heroRegionFocused flag that onHeroBlur later clears.
 */
package com.dallevan.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.dallevan.app.data.model.Content
import com.dallevan.app.navigation.MangoRoutes
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.HomeHeroItem(
    state: HomeUiState.Success,
    playFocusRequester: FocusRequester,
    onNavigate: (String) -> Unit,
    onToggleMyList: (Content) -> Unit,
    findTrailer: suspend (Content) -> String?,
    homeNavFocusRequester: FocusRequester,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    savedIds: Set<String>,
    heroRegionFocused: MutableState<Boolean>,
) {
    // An item with a null providerId builds no route, so a play request on it does nothing.
    HeroSection(
        items = state.heroItems,
        playFocusRequester = playFocusRequester,
        onNavigate = { item ->
            item.providerId?.let { providerId ->
                onNavigate(MangoRoutes.sources(providerId, item.type, item.id))
            }
        },
        onToggleMyList = onToggleMyList,
        onOpenItemDetail = remember(onNavigate) { NavigateToContentRef(onNavigate) },
        findTrailerKey = findTrailer,
        navFocusRequester = homeNavFocusRequester,
        // Scrolls back to the top and moves focus to the home navigation.
        onPlayFocus = remember(coroutineScope, listState) {
            // Its remember keys are only the scope and list state, so a change to
            // heroRegionFocused or homeNavFocusRequester alone does not build a new action.
            HeroFocusAction(
                coroutineScope = coroutineScope,
                heroRegionFocused = heroRegionFocused,
                listState = listState,
                playFocusRequester = homeNavFocusRequester,
            )
        },
        onHeroBlur = { heroRegionFocused.value = false },
        savedIds = savedIds,
    )
}
