/*
 * Draws the source picker for the view model's route: a header, then a spinner, an error with
 * retry, or the filter bar and the stream list, depending on the load state. The rows come from
 * the view model's filtered and sorted list. The raw load state decides which empty-list message
 * appears and which row is marked recommended. Filter, sort and audio changes are written back
 * into the view model, which recomputes the list. A pick goes to the view model, which later emits
 * a player route that this screen passes to onOpenPlayer. The audio pill's dropdown keeps its own
 * open state.
 */
package com.dallevan.app.ui.sources

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dallevan.app.ui.components.ClickSound
import com.dallevan.app.ui.components.FullScreenErrorState
import com.dallevan.app.ui.components.TvFocusSurface
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.mangoSurfaceHigh
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary

/**
 * The sources of a title or episode: the filter and sort bar, then one [SourceRow] per stream
 * with the recommended one marked. A pick opens the player through [onOpenPlayer].
 * [loginHandler] takes a guest to sign-in; nothing on this screen needs an account so far.
 */
@Composable
fun SourcesScreen(
    loginHandler: () -> Unit,
    onBack: () -> Unit,
    onOpenPlayer: (String) -> Unit,
    viewModel: SourcesViewModel = viewModel(),
) {
    // All four flows pause while the screen is stopped. sourceList is derived inside the view
    // model from the load state, filter, sort and audio choice.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val list by viewModel.sourceList.collectAsStateWithLifecycle()
    val filter by viewModel.filter.collectAsStateWithLifecycle()
    val sort by viewModel.sort.collectAsStateWithLifecycle()
    // Keyed on the view model, so collection starts once and survives recomposition. Routes
    // emitted before it runs wait in the view model's buffered channel.
    LaunchedEffect(viewModel) { viewModel.openPlayer.collect(onOpenPlayer) }
    BackHandler(onBack = onBack)

    Column(Modifier.fillMaxSize().background(mangoBackground)) {
        Row(
            Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = textPrimary)
            }
            Column {
                Text("Choose a source", color = textPrimary, style = MaterialTheme.typography.titleLarge)
                (uiState as? SourcesUiState.Loaded)?.title?.takeIf { it.isNotEmpty() }?.let {
                    Text(it, color = textSecondary, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
        when (val state = uiState) {
            is SourcesUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = arcAccent, modifier = Modifier.size(40.dp))
            }
            is SourcesUiState.Error -> FullScreenErrorState(message = state.message, onRetry = viewModel::load)
            is SourcesUiState.Loaded -> {
                // Filter and sort write straight into the view model's flows, and the combined
                // list then re-emits. audioTracks always starts with "Any", so audioIndex is
                // always valid. With only "Any", the label is null and the pill is disabled.
                // Example: tracks Any, English, French at index 2 give the label French.
                SourceFilterBar(
                    selectedFilter = filter,
                    onFilterChange = { viewModel.filter.value = it },
                    selectedSort = sort,
                    onSortChange = { viewModel.sort.value = it },
                    modifier = Modifier.padding(horizontal = MangoDimens.screenPaddingHorizontal - 6.dp),
                    audioLabel = list.audioTracks[list.audioIndex].takeIf { list.audioTracks.size > 1 },
                    audioTracks = list.audioTracks,
                    audioIndex = list.audioIndex,
                    audioEnabled = list.audioTracks.size > 1,
                    onAudioSelected = viewModel::selectAudio,
                )
                // The raw loaded streams tell apart a title with no sources at all from a filter
                // or audio choice that hides every source.
                if (list.streams.isEmpty()) {
                    Text(
                        if (state.streams.isEmpty()) "No sources found for this title. Your addons may not list it yet."
                        else "No sources match this filter.",
                        color = textSecondary,
                        style = MaterialTheme.typography.bodyLarge,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxSize().padding(32.dp),
                    )
                } else {
                    LazyColumn(
                        contentPadding = PaddingValues(horizontal = MangoDimens.screenPaddingHorizontal, vertical = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        // The mark compares ids with the recommended stream, so it follows that
                        // stream through any sort order. When the filter hides it, no row is
                        // marked.
                        items(list.streams, key = { it.id }) { stream ->
                            SourceRow(stream, selected = stream.id == state.recommended?.id, onClick = { viewModel.pick(stream) })
                        }
                    }
                }
            }
        }
    }
}

/** The audio choice of the filter bar: a pill with the chosen language or format and a menu of the others. */
@Composable
fun LazyItemScope.AudioFilterItem(
    selectedLabel: String,
    tracks: List<String>,
    selectedIndex: Int,
    onSelected: (Int) -> Unit,
    enabled: Boolean,
) {
    // Plain remember, so the open state lasts only while this item stays composed.
    var open by remember { mutableStateOf(false) }
    Box {
        // When disabled, a click neither opens the menu nor plays a sound.
        TvFocusSurface(
            onClick = { if (enabled) open = true },
            shape = RoundedCornerShape(50),
            unfocusedColor = mangoSurfaceHigh,
            sound = if (enabled) ClickSound.DEFAULT else ClickSound.NONE,
        ) {
            Row(Modifier.padding(horizontal = 11.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Audio: $selectedLabel", color = textPrimary, style = MaterialTheme.typography.labelSmall, maxLines = 1)
                Icon(Icons.Filled.ExpandMore, contentDescription = null, tint = textSecondary, modifier = Modifier.size(14.dp))
            }
        }
        // Dismissing only closes the menu and leaves the selection unchanged.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // The chosen track is drawn in the accent colour. A pick closes the menu before
            // reporting its index, and the label changes once the caller's state does.
            tracks.forEachIndexed { index, track ->
                DropdownMenuItem(
                    text = { Text(track, color = if (index == selectedIndex) arcAccent else textPrimary) },
                    onClick = {
                        open = false
                        onSelected(index)
                    },
                )
            }
        }
    }
}
