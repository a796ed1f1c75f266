/*
 * Renders search as one lazy grid in which the query field, status text, recent searches and
 * poster results are all grid items, with every non-poster row spanning the full width. Each
 * keystroke goes to SearchViewModel.onQueryChanged, while an explicit search (the keyboard action
 * or a tapped recent term) runs through searchFor, which also calls submit. The collected uiState
 * decides which block of items follows the field, and recents fill the idle list. Tapping a poster
 * records the query, stashes the content in PendingDetailCache and then navigates to the detail
 * route, while TopNavBar is drawn over the grid's top padding.
 */
package com.dallevan.app.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dallevan.app.data.model.Content
import com.dallevan.app.navigation.MangoRoutes
import com.dallevan.app.navigation.routeForNavLabel
import com.dallevan.app.ui.detail.PendingDetailCache
import com.dallevan.app.ui.home.TopNavBar
import com.dallevan.app.ui.mobile.MobilePoster
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary

/**
 * Search screen: a query field above a grid of grouped results (Movies and TV Shows),
 * with the recent searches shown while idle.
 */
@Composable
fun SearchScreen(
    onNavigate: (String) -> Unit,
    viewModel: SearchViewModel = viewModel(),
) {
    // rememberSaveable keeps the typed text across configuration changes; the view model holds its
    // own copy, fed through onQueryChanged.
    var query by rememberSaveable { mutableStateOf("") }
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so both
    // flows pause when the screen is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val recents by viewModel.recents.collectAsStateWithLifecycle()
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // True while the search field itself holds focus.
    var searchFieldFocused by remember { mutableStateOf(false) }
    // Adaptive fits as many columns as the width allows, each at least posterWidth wide, and
    // shares the leftover width between them.
    val cells = GridCells.Adaptive(MangoDimens.posterWidth)

    // Run the search, then hide the keyboard and clear focus.
    fun searchFor(value: String) {
        // Writing query here makes a tapped recent term also appear in the field, not only in the
        // view model.
        query = value
        viewModel.onQueryChanged(value)
        viewModel.submit(value)
        // The keyboard controller can be null, in which case only the focus is cleared.
        keyboard?.hide()
        // Clearing focus also makes the field report false through onFocusChanged.
        focusManager.clearFocus()
    }

    // Runs only from a poster tap inside resultSection.
    fun openPoster(content: Content) {
        // Content without a providerId cannot form a detail route, so the tap is ignored and
        // nothing is saved or stashed.
        val providerId = content.providerId ?: return
        // Remember the search that produced the tap.
        viewModel.rememberSearch(query)
        // Hand the poster's content to the detail screen before navigating there.
        PendingDetailCache.stash(content)
        // The route is built from providerId, type and id, the same values resultSection uses to
        // key each poster.
        onNavigate(MangoRoutes.detail(providerId, content.type, content.id))
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(mangoBackground),
    ) {
        // The top content padding equals navBarHeight so the first item starts below the TopNavBar
        // drawn later in the Box; scrolled items pass beneath that bar.
        LazyVerticalGrid(
            columns = cells,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = MangoDimens.screenPaddingHorizontal,
                top = MangoDimens.navBarHeight,
                end = MangoDimens.screenPaddingHorizontal,
                bottom = 24.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(MangoDimens.rowSpacing),
            horizontalArrangement = Arrangement.spacedBy(MangoDimens.cardSpacing),
        ) {
            // The field spans the grid so it stays the entry point above the results.
            item(key = "field", span = { GridItemSpan(maxLineSpan) }) {
                // Typing updates both the local query and the view model, but only onSearch calls
                // submit.
                SearchField(
                    value = query,
                    onValueChange = {
                        query = it
                        viewModel.onQueryChanged(it)
                    },
                    placeholder = "Search movies and TV shows",
                    // Enter mid-typing commits the search (and dismisses the keyboard).
                    onSearch = { searchFor(query) },
                    onFocusChanged = { searchFieldFocused = it },
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // Binding uiState to a local val reads the delegated state once and lets the
            // is-branches smart-cast state to each subtype.
            when (val state = uiState) {
                is SearchUiState.Idle -> {
                    // With no recents, a help line is shown; otherwise a header row with Clear is
                    // followed by one button per term.
                    if (recents.isEmpty()) {
                        item(key = "idle", span = { GridItemSpan(maxLineSpan) }) {
                            Text(
                                text = "Search movies and TV shows by title, actor, or genre. " +
                                    "Results appear as you type, across every source.",
                                color = Color(0xFF8E8E93),
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                    } else {
                        // Recent searches while idle; selecting one re-runs it.
                        item(key = "recent_header", span = { GridItemSpan(maxLineSpan) }) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                Text(
                                    text = "Recent searches",
                                    modifier = Modifier.weight(1f),
                                    color = Color(0xFFFFFFFF),
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.titleLarge,
                                )
                                // Clearing goes through the view model, and the empty recents that
                                // flow back switch this branch to the help text.
                                TextButton(
                                    onClick = viewModel::clearRecents,
                                ) {
                                    Text("Clear", color = Color(0xFF8E8E93))
                                }
                            }
                        }
                        // Each term must be distinct, because its key is built from the term alone
                        // and lazy grid keys have to be unique.
                        items(
                            items = recents,
                            key = { "recent_$it" },
                            span = { GridItemSpan(maxLineSpan) },
                        ) { term ->
                            TextButton(
                                onClick = { searchFor(term) },
                            ) { Text(term) }
                        }
                    }
                }
                is SearchUiState.Searching -> {
                    // While searching, only this message follows the field; no partial results are
                    // shown.
                    item(key = "searching", span = { GridItemSpan(maxLineSpan) }) {
                        Text(
                            text = "Searching…",
                            color = Color(0xFF8E8E93),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
                is SearchUiState.Results -> {
                    // Grouped sections, one per content type.
                    resultSection("Movies", state.movies, ::openPoster)
                    // resultSection adds nothing for an empty list, so a section appears only when
                    // it has at least one title.
                    resultSection("TV Shows", state.tvShows, ::openPoster)
                    // loading marks the results as partial; the notice sits below both sections
                    // until more sources have answered.
                    if (state.loading) {
                        item(key = "still", span = { GridItemSpan(maxLineSpan) }) {
                            Text(
                                text = "Still searching other sources…",
                                color = Color(0xFF8E8E93),
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                }
                is SearchUiState.NoResults -> {
                    // The message repeats the query carried by the state, which may differ from
                    // the text now in the field.
                    item(key = "none", span = { GridItemSpan(maxLineSpan) }) {
                        Text(
                            text = "No results for ‘${state.query}’.",
                            color = Color(0xFF8E8E93),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
                is SearchUiState.Error -> {
                    // The error text comes straight from the state and is shown in red.
                    item(key = "error", span = { GridItemSpan(maxLineSpan) }) {
                        Text(
                            text = state.message,
                            color = Color(0xFFB00020),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            }
        }

        // Top nav bar sits above the grid; picking a label navigates to its route, if any.
        TopNavBar(
            false,
            Modifier.align(Alignment.TopCenter),
            onNavigate = { label ->
                routeForNavLabel(label)?.let(onNavigate)
            },
        )
    }
}

/**
 * Adds a full-width heading row with a count, followed by one poster cell per result. The heading
 * prefixes every key, so the same title listed under both Movies and TV Shows still gets distinct
 * keys.
 */
private fun LazyGridScope.resultSection(
    heading: String,
    results: List<Content>,
    onOpen: (Content) -> Unit,
) {
    // Returning early means no heading is drawn for an empty section and the count below is never
    // zero.
    if (results.isEmpty()) return
    item(key = "heading_$heading", span = { GridItemSpan(maxLineSpan) }) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                text = heading,
                modifier = Modifier.weight(1f),
                color = textPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                text = "${results.size} ${if (results.size == 1) "result" else "results"}",
                color = textSecondary,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
    items(
        items = results,
        key = { "${heading}_${it.providerId}:${it.id}" },
    ) { content ->
        MobilePoster(
            content,
            onClick = { onOpen(content) },
            fillWidth = true,
        )
    }
}
