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

@Composable
fun HomeScreen(
    onNavigate: (String) -> Unit,
    onResume: (Content) -> Unit,
    modifier: Modifier = Modifier,
    model: HomeViewModel = viewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED.
    val state by model.uiState.collectAsStateWithLifecycle()
    Box(modifier.fillMaxSize().background(mangoBackground)) {
        when (val current = state) {
            is HomeUiState.Loading -> HomeLoadingSkeleton()
            is HomeUiState.Error -> FullScreenErrorState(current.message, onRetry = model::load)
            is HomeUiState.Empty -> HomeEmptyScreen(onNavigate)
            is HomeUiState.Success -> {
                // Saved ids are collected only while the Success branch is composed.
                val savedIds by model.savedIds.collectAsStateWithLifecycle()
                // Lambdas handed down read the latest onNavigate without having to be recreated
                // when the caller passes a new one.
                val currentOnNavigate by rememberUpdatedState(onNavigate)
                MobileHomeContent(
                    heroItems = current.heroItems,
                    sections = current.sections,
                    savedIds = savedIds,
                    onOpenDetail = { navigateToContent(currentOnNavigate, it) },
                    onPlayContent = onResume,
                    fetchSource = { content ->
                        val providerId = content.providerId ?: return@MobileHomeContent
                        currentOnNavigate(MangoRoutes.sources(providerId, content.type, content.id))
                    },
                    onToggleMyList = model::toggleMyList,
                    onNavigate = { navLabel ->
                        routeForNavLabel(navLabel)?.let { currentOnNavigate(it) }
                    },
                )
            }
        }
    }
}

@Composable
private fun HomeEmptyScreen(onNavigate: (String) -> Unit) {
    val navRequester = remember { FocusRequester() }
    val buttonFocusRequester = remember { FocusRequester() }
    // requestFocus throws if the requester is not yet attached to a node; runCatching drops that
    // instead of crashing the effect.
    LaunchedEffect(Unit) { runCatching { buttonFocusRequester.requestFocus() } }
    Column(Modifier.fillMaxSize()) {
        TopNavBar(
            showHorizontalActions = false,
            selectedIndex = 0,
            leftMenuRequester = navRequester,
            heroPlayRequester = buttonFocusRequester,
            onNavigate = { label -> routeForNavLabel(label)?.let { onNavigate(it) } },
        )
        HomeEmptyState(
            onPlay = { onNavigate("settings") },
            modifier = Modifier.weight(1f),
            heroActionRequester = buttonFocusRequester,
            nextFocusDownRequester = navRequester,
        )
    }
}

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
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val heroPlayRequester = remember { FocusRequester() }
    val topSettingsRequester = remember { FocusRequester() }
    var initialFocusDone by remember { mutableStateOf(false) }
    // Survive recreation; their values at first composition pick the focus restore target
    var restoreRowHint by rememberSaveable { mutableStateOf<String?>(null) }
    var restoreItemHint by rememberSaveable { mutableStateOf<String?>(null) }
    // Snapshot the saved hints once, so later hint writes as focus moves do not change the restore
    // target during this composition's lifetime.
    val initialRowHint = remember { restoreRowHint }
    val initialItemHint = remember { restoreItemHint }
    val restoreTarget = findFocusRestoreTarget(success.sections, initialRowHint, initialItemHint)
    val restoreRowIndex = restoreTarget?.rowIndex
    val restoreItemIndex = restoreTarget?.itemIndex
    val hasRestoreTarget = restoreTarget != null
    val firstRowRequester = remember { FocusRequester() }
    val firstRowLazyState = rememberLazyListState()
    // The hero starts scroll-locked only when there is no row or item to restore focus to.
    var heroScrollLocked by remember { mutableStateOf(!hasRestoreTarget) }
    LaunchedEffect(heroScrollLocked) {
        syncHeroScrollLock(heroScrollLocked, restoreRowHint, restoreItemHint)
    }
    var pendingContinueWatchingScroll by remember { mutableStateOf<Int?>(null) }
    // Pills overlay only at the very top; scrolling down hides them.
    val isAtTop by remember {
        derivedStateOf {
            // Offsets up to 60 px past the first item still count as the top, so small scrolls
            // keep the pills visible.
            listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset <= 60
        }
    }

    // Keyed on success, so focus restore runs again whenever a new Success state arrives, guarded
    // by initialFocusDone.
    LaunchedEffect(success) {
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

    LaunchedEffect(listState) {
        syncHeroScrollWithList(listState) { heroScrollLocked }
    }

    // Restarts on either key, so a pending row scroll waits until the hero lock changes.
    LaunchedEffect(pendingContinueWatchingScroll, heroScrollLocked) {
        scrollToPendingRow(listState, pendingContinueWatchingScroll) { heroScrollLocked }
    }

    Box(modifier = modifier.fillMaxSize()) {
        // Focus changes do not auto-scroll the list here; scrolling is driven by the effects above
        // and the hero lock.
        CompositionLocalProvider(LocalBringIntoViewSpec provides MangoMotion.disabledBringIntoViewSpec) {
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
                heroPlayRequester = heroPlayRequester,
                onHeroScrollLockedChange = { heroScrollLocked = it },
                topSettingsRequester = topSettingsRequester,
                onContinueWatchingFocusInHero = { pendingContinueWatchingScroll = it },
            )
        }
        TopNavBar(
            showHorizontalActions = isAtTop,
            modifier = Modifier.align(Alignment.TopCenter),
            selectedIndex = 0,
            leftMenuRequester = topSettingsRequester,
            heroPlayRequester = heroPlayRequester,
            onNavigate = { label -> routeForNavLabel(label)?.let { onNavigate(it) } },
            onContinueWatchingFocusInHero = {
                heroScrollLocked = true
                scope.launch { scrollToTopAndFocus(listState, heroPlayRequester) }
            },
        )
    }
}

private fun navigateToContent(onNavigate: (String) -> Unit, content: Content) {
    // Content without a providerId has no detail route; nothing is stashed and no navigation
    // happens.
    val providerId = content.providerId ?: return
    // Hands the content to the detail screen before navigating there.
    PendingDetailCache.stash(content)
    onNavigate(MangoRoutes.detail(providerId, content.type, content.id))
}
