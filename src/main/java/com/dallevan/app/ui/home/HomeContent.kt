/*
 * Lays out the TV home body: the content list with a top nav bar overlaid at the top, and focus
 * put back on a saved row and item after recreation. A heroScrollLocked flag is read live through
 * lambdas by the scroll connection and the list effects. The body and the nav bar flip it, and a
 * pending Continue Watching scroll waits on it. Row and item hints are saved as focus moves, but
 * only their values at first composition choose the restore target.
 */
package com.dallevan.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dallevan.app.data.model.Content
import com.dallevan.app.navigation.MangoRoutes
import com.dallevan.app.navigation.routeForNavLabel
import com.dallevan.app.ui.components.FullScreenErrorState
import com.dallevan.app.ui.components.HomeEmptyState
import com.dallevan.app.ui.components.HomeLoadingSkeleton
import com.dallevan.app.ui.detail.PendingDetailCache
import com.dallevan.app.ui.mobile.MobileHomeContent
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.MangoMotion
import kotlinx.coroutines.launch

/**
 * The TV home body (D-pad focus restore, hero scroll lock). Not built: nothing calls it and its
 * helpers are missing (README "Not built").
 */
@Composable
private fun HomeContent(
    success: HomeUiState.Success,
    onNavigate: (String) -> Unit,
    onResume: (Content) -> Unit,
    savedIds: Set<String>,
    onOpenDetail: (Content) -> Unit,
    fetchSource: suspend (Content) -> String?,
    modifier: Modifier = Modifier,
) {
    // listState belongs to the outer list; firstRowLazyState belongs to the first row and is
    // passed separately so focus restore can reach into it.
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // The hero play button's requester: the target when moving down from the nav bar, and the
    // body's downRequester.
    val heroPlayRequester = remember { FocusRequester() }
    // Shared by the nav bar and the body, and handed to restoreFocus as topNavRequester.
    val topSettingsRequester = remember { FocusRequester() }
    // Plain remember, so it resets to false after recreation and focus restore can run again.
    var initialFocusDone by remember { mutableStateOf(false) }
    // Survive recreation; their values at first composition pick the focus restore target
    var restoreRowHint by rememberSaveable { mutableStateOf<String?>(null) }
    var restoreItemHint by rememberSaveable { mutableStateOf<String?>(null) }
    // Snapshot the saved hints once, so later hint writes as focus moves do not change the restore
    // target during this composition's lifetime.
    val initialRowHint = remember { restoreRowHint }
    val initialItemHint = remember { restoreItemHint }
    // Recomputed each composition from the current sections but the frozen hints, so it changes
    // only when sections do; null means no target.
    val restoreTarget = findFocusRestoreTarget(success.sections, initialRowHint, initialItemHint)
    val restoreRowIndex = restoreTarget?.rowIndex
    val restoreItemIndex = restoreTarget?.itemIndex
    val hasRestoreTarget = restoreTarget != null
    val firstRowRequester = remember { FocusRequester() }
    val firstRowLazyState = rememberLazyListState()
    // The hero starts scroll-locked only when there is no row or item to restore focus to.
    var heroScrollLocked by remember { mutableStateOf(!hasRestoreTarget) }
    // Runs on every lock change and passes the current hints with it.
    LaunchedEffect(heroScrollLocked) {
        syncHeroScrollLock(heroScrollLocked, restoreRowHint, restoreItemHint)
    }
    // Index of a row to scroll to once the lock allows, set through onContinueWatchingFocusInHero;
    // null when nothing is waiting.
    var pendingContinueWatchingScroll by remember { mutableStateOf<Int?>(null) }
    // Pills overlay only at the very top; scrolling down hides them.
    val isAtTop by remember {
        // derivedStateOf makes readers recompose only when the answer flips, not on every scrolled
        // pixel.
        derivedStateOf {
            // Offsets up to 60 px past the first item still count as the top, so small scrolls
            // keep the pills visible.
            listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset <= 60
        }
    }

    // Keyed on success, so focus restore runs again whenever a new Success state arrives, guarded
    // by initialFocusDone.
    LaunchedEffect(success) {
        // initialFocusDone goes in as getter and setter lambdas so restoreFocus reads and writes
        // the live state rather than a value captured at launch.
        restoreFocus(
            restoreRowIndex = restoreRowIndex,
            restoreItemIndex = restoreItemIndex,
            listState = listState,
            firstRowLazyState = firstRowLazyState,
            initialFocusDone = { initialFocusDone },
            setInitialFocusDone = { initialFocusDone = it },
            firstRowRequester = firstRowRequester,
            topNavRequester = topSettingsRequester,
        )
    }

    // Created once; the lambda reads the lock state on each call, so the connection always sees
    // the current value.
    val heroScrollLock = remember { heroScrollLockConnection { heroScrollLocked } }

    // Keyed on a remembered state, so it runs for as long as this composable stays.
    LaunchedEffect(listState) {
        syncHeroScrollWithList(listState) { heroScrollLocked }
    }

    // Restarts on either key, so a pending row scroll waits until the hero lock changes.
    LaunchedEffect(pendingContinueWatchingScroll, heroScrollLocked) {
        scrollToPendingRow(listState, pendingContinueWatchingScroll) { heroScrollLocked }
    }

    // The nav bar comes after the content, so it draws on top of it at the top edge.
    Box(modifier = modifier.fillMaxSize()) {
        // Focus changes do not auto-scroll the list here; scrolling is driven by the effects above
        // and the hero lock.
        CompositionLocalProvider(LocalBringIntoViewSpec provides MangoMotion.disabledBringIntoViewSpec) {
            // Focus moves in the body write the saveable hints through these callbacks; the frozen
            // initial hints are not touched.
            HomeContentBody(
                heroScrollLock = heroScrollLock,
                listState = listState,
                success = success,
                onNavigate = onNavigate,
                onOpenDetail = onOpenDetail,
                fetchSource = fetchSource,
                scope = scope,
                savedIds = savedIds,
                onResume = onResume,
                hasRestoreTarget = hasRestoreTarget,
                restoreRowIndex = restoreRowIndex,
                restoreItemIndex = restoreItemIndex,
                firstRowLazyState = firstRowLazyState,
                onRestoreRowHint = { restoreRowHint = it },
                onRestoreItemHint = { restoreItemHint = it },
                firstRowRequester = firstRowRequester,
                downRequester = heroPlayRequester,
                onHeroScrollLockedChange = { heroScrollLocked = it },
                topSettingsRequester = topSettingsRequester,
                onContinueWatchingFocusInHero = { pendingContinueWatchingScroll = it },
            )
        }
        // Index 0 marks Home, and labels without a route are ignored; moving down from the bar
        // locks the hero before scrolling to the top and focusing the hero's play button.
        TopNavBar(
            showHorizontalActions = isAtTop,
            modifier = Modifier.align(Alignment.TopCenter),
            selectedIndex = 0,
            navFocusRequester = topSettingsRequester,
            downRequester = heroPlayRequester,
            onNavigate = { label -> routeForNavLabel(label)?.let { onNavigate(it) } },
            onDownFromNav = {
                heroScrollLocked = true
                scope.launch { scrollToTopAndFocus(listState, heroPlayRequester) }
            },
        )
    }
}
