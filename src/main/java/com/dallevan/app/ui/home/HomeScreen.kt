/*
 * Renders the home screen by collecting HomeViewModel's UI state and showing a loading skeleton, a
 * full-screen error with retry, an empty layout or the mobile home content. On success, user
 * actions become route strings passed to onNavigate, and content without a providerId is ignored
 * when opened or played. The empty layout links two focus requesters so focus can move between the
 * nav bar and the empty-state action.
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

@Composable
fun HomeScreen(
    onNavigate: (String) -> Unit,
    onResume: (Content) -> Unit,
    modifier: Modifier = Modifier,
    model: HomeViewModel = viewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state recomposes the
    // branch below.
    val state by model.uiState.collectAsStateWithLifecycle()
    Box(modifier.fillMaxSize().background(mangoBackground)) {
        // Binding the value to current lets each branch smart-cast it, which the delegated state
        // property alone would not allow.
        when (val current = state) {
            is HomeUiState.Loading -> HomeLoadingSkeleton()
            is HomeUiState.Error -> FullScreenErrorState(current.message, onRetry = model::load)
            is HomeUiState.Empty -> HomeEmptyScreen(onNavigate)
            is HomeUiState.Success -> {
                // Saved ids are collected only while content is shown, so the other states do not
                // observe them.
                val savedIds by model.savedIds.collectAsStateWithLifecycle()
                // Lambdas kept by MobileHomeContent read this holder, so they always call the
                // latest onNavigate even if the caller passes a new one.
                val currentOnNavigate by rememberUpdatedState(onNavigate)
                MobileHomeContent(
                    heroItems = current.heroItems,
                    sections = current.sections,
                    savedIds = savedIds,
                    onOpen = { navigateToContent(currentOnNavigate, it) },
                    onResume = onResume,
                    onPlay = { content ->
                        val providerId = content.providerId ?: return@MobileHomeContent
                        currentOnNavigate(MangoRoutes.sources(providerId, content.type, content.id))
                    },
                    onToggleMyList = model::toggleMyList,
                    onTopBarClick = { navLabel ->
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
    // Runs once when the empty screen enters composition; runCatching discards any exception from
    // requestFocus, such as when the button is not yet attached.
    LaunchedEffect(Unit) { runCatching { buttonFocusRequester.requestFocus() } }
    Column(Modifier.fillMaxSize()) {
        // Nav labels with no route from routeForNavLabel are ignored, and moving down from the bar
        // targets the empty-state button.
        TopNavBar(
            showHorizontalActions = false,
            selectedIndex = 0,
            navFocusRequester = navRequester,
            downRequester = buttonFocusRequester,
            onNavigate = { label -> routeForNavLabel(label)?.let { onNavigate(it) } },
        )
        // The action opens the settings route and fills the remaining height; moving down from it
        // returns focus to the nav bar.
        HomeEmptyState(
            onPlay = { onNavigate("settings") },
            modifier = Modifier.weight(1f),
            heroActionRequester = buttonFocusRequester,
            nextFocusDownRequester = navRequester,
        )
    }
}

/**
 * Shared by the open action; with a null providerId it returns before stashing, so nothing is
 * cached or navigated.
 */
private fun navigateToContent(onNavigate: (String) -> Unit, content: Content) {
    val providerId = content.providerId ?: return
    // Hands the content to the detail screen before navigating there.
    PendingDetailCache.stash(content)
    onNavigate(MangoRoutes.detail(providerId, content.type, content.id))
}
