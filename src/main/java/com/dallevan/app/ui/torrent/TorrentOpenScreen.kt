/*
 * Lets the user say which title, and for a show which episode, an incoming torrent belongs to. The
 * screen reads three view-model flows: the pending torrent for the header, the search results, and
 * the chosen title. Until a title with seasons is chosen, it shows the search state. A chosen
 * show's seasons then replace that state with season chips and the selected season's episodes.
 * Choosing a movie or an episode hands a player route to onConsumed.
 */
package com.dallevan.app.ui.torrent

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.ContentType
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.errorCoral
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.mangoSurface
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary

/** A title the search found: its name, year and kind. */
@Composable
internal fun TitleRow(content: Content, onClick: () -> Unit) {
    // Padding comes after clickable, so the whole card, padding included, is the click target.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(mangoSurface).clickable(onClick = onClick).padding(12.dp),
    ) {
        Text(content.title, color = textPrimary, style = MaterialTheme.typography.titleMedium)
        // The year is dropped when absent. Example: "2019 · Movie", or just "Show".
        Text(
            listOfNotNull(content.year?.toString(), if (content.type == ContentType.MOVIE) "Movie" else "Show").joinToString(" · "),
            color = textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * The torrent another app handed over: the user says which title it is, and for a show which
 * episode; [onConsumed] then gets the player route that plays the torrent as that episode.
 */
@Composable
fun TorrentOpenScreen(
    onBack: () -> Unit,
    onConsumed: (String) -> Unit,
    viewModel: TorrentOpenViewModel = viewModel(),
) {
    val pending by viewModel.pending.collectAsStateWithLifecycle()
    val titles by viewModel.titles.collectAsStateWithLifecycle()
    val chosen by viewModel.chosen.collectAsStateWithLifecycle()
    BackHandler(onBack = onBack)
    val pad = MangoDimens.screenPaddingHorizontal

    Column(Modifier.fillMaxSize().background(mangoBackground)) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = textPrimary) }
            Column {
                Text("Open torrent", color = textPrimary, style = MaterialTheme.typography.titleLarge)
                // The torrent's label shows once the inbox holds one. Until then, the header has
                // only the heading.
                pending?.let { Text(it.label, color = textSecondary, style = MaterialTheme.typography.bodySmall) }
            }
        }
        // Copied to a local because a delegated property can't be smart-cast to non-null.
        val title = chosen
        // A chosen title with no seasons falls through to the title list below, as if nothing were
        // chosen.
        if (title != null && title.seasons.isNotEmpty()) {
            Text("Which episode of ${title.title} is it?", color = textPrimary, modifier = Modifier.padding(horizontal = pad, vertical = 8.dp))
            // Keyed on the title, so choosing another show starts again at its first season.
            val seasonIndex = remember(title) { mutableIntStateOf(0) }
            // seasonIndex goes to the chips and is read below, so a change to it swaps the episode
            // list.
            val chips = SeasonChip(title.seasons, seasonIndex)
            LazyRow(contentPadding = PaddingValues(horizontal = pad), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(title.seasons.size) { chips(this, it) }
            }
            val episodes = title.seasons[seasonIndex.intValue].episodes
            // The route uses the episode's own season and episode numbers, not seasonIndex.
            val rows = EpisodeItem(episodes) { viewModel.routeFor(title, it.seasonNumber, it.episodeNumber).let(onConsumed) }
            LazyColumn(
                contentPadding = PaddingValues(pad),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keys are "season:episode" and must be unique within one season's list, because
                // Compose lazy lists throw on duplicate keys.
                items(
                    episodes.size,
                    key = EpisodeItemKey({ "${it.seasonNumber}:${it.episodeNumber}" }, episodes),
                    contentType = EpisodeItemContentType(EpisodeItemNoContentType, episodes),
                ) { rows(this, it) }
            }
            // Ends the Column's content early, so the title search isn't drawn under the episodes.
            return@Column
        }
        Text("Which title is it?", color = textPrimary, modifier = Modifier.padding(horizontal = pad, vertical = 8.dp))
        when (val state = titles) {
            TorrentTitles.Searching -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = arcAccent, modifier = Modifier.size(40.dp))
            }
            is TorrentTitles.Error -> Text(state.message, color = errorCoral, modifier = Modifier.padding(pad))
            is TorrentTitles.Found -> if (state.titles.isEmpty()) {
                // This message also appears when no active provider has a searchable catalog.
                Text("No title of your addons matches this torrent's name.", color = textSecondary, modifier = Modifier.padding(pad))
            } else {
                // For a movie, choose calls onConsumed at once. For a show, it only fetches
                // metadata, and the screen switches when chosen updates.
                val rows = TitleItem(state.titles) { viewModel.choose(it, onConsumed) }
                LazyColumn(contentPadding = PaddingValues(pad), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // "providerId|id" keys stay unique because the view model drops repeated
                    // provider and id pairs.
                    items(
                        state.titles.size,
                        key = TitleItemKey({ "${it.providerId}|${it.id}" }, state.titles),
                        contentType = TitleItemContentType(TitleItemNoContentType, state.titles),
                    ) { rows(this, it) }
                }
            }
        }
    }
}
