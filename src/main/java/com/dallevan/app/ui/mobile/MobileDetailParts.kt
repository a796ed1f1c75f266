/*
 * Building blocks of a title's detail page on mobile: the starting episode lookup, episode labels,
 * round action buttons, section titles, cast cards and the season and episode list. The season
 * list keeps the user's chip choice in remembered state tied to the title and otherwise falls back
 * to the season the caller names. Watched and downloaded state come in as sets of keys built with
 * episodeKey. Every change goes out through callbacks, so nothing is stored here beyond the chip
 * choice.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.DownloadDone
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.dallevan.app.data.history.ContinueWatchingEntry
import com.dallevan.app.data.history.episodeKey
import com.dallevan.app.data.model.CastMember
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.Episode
import com.dallevan.app.data.model.Season
import com.dallevan.app.ui.components.rememberOpaqueImageRequest
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.arcCyan
import com.dallevan.app.ui.theme.mangoSurfaceHigh
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary
import com.dallevan.app.ui.theme.textTertiary
import com.dallevan.app.ui.theme.watchedGreen

/** Where a title's page starts playback from. */
internal object MobileDetailStart {
    /** The episode of [entry], when the title has it. */
    fun startEpisode(content: Content, entry: ContinueWatchingEntry): Episode? =
        content.seasons.flatMap { it.episodes }
            .firstOrNull { it.seasonNumber == entry.seasonNumber && it.episodeNumber == entry.episodeNumber }
}

/** "S1 E2". */
internal val Episode.episodeLabel: String get() = "S$seasonNumber E$episodeNumber"

/** A round icon button with its label below; [active] fills it, [dim] greys it. */
@Composable
internal fun RoundAction(icon: ImageVector, label: String, active: Boolean = false, dim: Boolean = false, onClick: () -> Unit) {
    // The whole column, label included, is one button-role click target. Its fixed 72dp width
    // keeps a row of these actions evenly spaced and gives the two-line label room to wrap.
    Column(
        Modifier.width(72.dp).clickable(role = Role.Button, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(48.dp).clip(CircleShape).background(if (active) arcAccent else mangoSurfaceHigh),
            contentAlignment = Alignment.Center,
        ) {
            // The icon carries no description of its own, because the label text inside the same
            // clickable column names the action.
            Icon(icon, contentDescription = null, tint = if (dim) textTertiary else textPrimary)
        }
        Text(
            label,
            color = if (dim) textTertiary else textSecondary,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
            maxLines = 2,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

@Composable
internal fun SectionTitle(text: String) {
    Text(
        text,
        color = textPrimary,
        style = MaterialTheme.typography.titleLarge,
        modifier = Modifier.padding(start = MangoDimens.screenPaddingHorizontal, end = MangoDimens.screenPaddingHorizontal, top = 24.dp, bottom = 10.dp),
    )
}

@Composable
internal fun MobileCastCard(member: CastMember) {
    Column(Modifier.width(84.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The grey circle stays as the backdrop in both cases. A photo is cropped to fill the 72dp
        // circle, and without a photo URL a person icon sits in its centre.
        Box(Modifier.size(72.dp).clip(CircleShape).background(mangoSurfaceHigh), contentAlignment = Alignment.Center) {
            if (member.photoUrl != null) {
                AsyncImage(
                    model = rememberOpaqueImageRequest(member.photoUrl),
                    contentDescription = null,
                    modifier = Modifier.size(72.dp),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Icon(Icons.Rounded.Person, contentDescription = null, tint = textTertiary)
            }
        }
        Text(member.name, color = textPrimary, style = MaterialTheme.typography.labelMedium, textAlign = TextAlign.Center,
            maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp))
        // The role line is added only when the member has a role, so cast cards without one are a
        // line shorter.
        member.role?.let {
            Text(it, color = textTertiary, style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * A show's seasons as chips, then the chosen season's episodes: a tap plays one; each has its
 * watched mark and its download, and the season can be marked watched as a whole.
 */
@Composable
internal fun SeasonsList(
    content: Content,
    selectedSeason: Int?,
    watchedEpisodes: Set<String>,
    onSetEpisodeWatched: (Episode, Boolean) -> Unit,
    onSetSeasonWatched: (Season, Boolean) -> Unit,
    downloadedEpisodes: Set<String>,
    onDownload: (Episode) -> Unit,
    onPlayEpisode: (Episode) -> Unit,
) {
    // picked holds the chip the user tapped. Because it is remembered with content.id as the key,
    // opening another title resets it to null, and the selection falls back to selectedSeason.
    val picked = remember(content.id) { mutableStateOf<Int?>(null) }
    // For seasons numbered 1, 2 and 3 with selectedSeason = 2, the index is 1. If selectedSeason
    // is null or 7, indexOfFirst gives -1, which is coerced to 0, the first season.
    // content.seasons must not be empty, since the next line indexes into it.
    val selected = picked.value ?: content.seasons.indexOfFirst { it.seasonNumber == selectedSeason }.coerceAtLeast(0)
    val season = content.seasons[selected]
    val pad = MangoDimens.screenPaddingHorizontal
    Column(Modifier.padding(top = 24.dp)) {
        LazyRow(contentPadding = PaddingValues(horizontal = pad), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each chip receives the current index and the picked state holder, so the chip row
            // and this list share one choice.
            items(content.seasons.size) { index -> SeasonChip(selected, picked, content, index) }
        }
        // A season counts as watched only when it has episodes and every one of them is in
        // watchedEpisodes. An empty season therefore always offers "Mark season as watched". The
        // click sends the opposite of the current state, so one control both marks and unmarks.
        val seasonWatched = season.episodes.isNotEmpty() &&
            season.episodes.all { episodeKey(it.seasonNumber, it.episodeNumber) in watchedEpisodes }
        Text(
            if (seasonWatched) "Mark season as not watched" else "Mark season as watched",
            color = arcCyan,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier
                .padding(horizontal = pad, vertical = 12.dp)
                .clickable(role = Role.Button) { onSetSeasonWatched(season, !seasonWatched) },
        )
        season.episodes.forEach { episode ->
            val key = episodeKey(episode.seasonNumber, episode.episodeNumber)
            val watched = key in watchedEpisodes
            Row(
                Modifier.fillMaxWidth().clickable { onPlayEpisode(episode) }.padding(horizontal = pad, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("${episode.episodeNumber}. ${episode.title}", color = textPrimary, style = MaterialTheme.typography.bodyLarge,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(episode.episodeLabel, color = textTertiary, style = MaterialTheme.typography.labelMedium)
                }
                // The callback receives the negation of the current mark, so the same button
                // toggles the episode either way.
                IconButton(onClick = { onSetEpisodeWatched(episode, !watched) }) {
                    Icon(
                        if (watched) Icons.Rounded.CheckCircle else Icons.Rounded.RadioButtonUnchecked,
                        contentDescription = if (watched) "Mark ${episode.episodeLabel} as not watched" else "Mark ${episode.episodeLabel} as watched",
                        tint = if (watched) watchedGreen else textSecondary,
                    )
                }
                // The tap calls onDownload whether or not the key is already in
                // downloadedEpisodes. That membership changes only the icon, the tint and the
                // spoken description.
                IconButton(onClick = { onDownload(episode) }) {
                    val downloaded = key in downloadedEpisodes
                    Icon(
                        if (downloaded) Icons.Rounded.DownloadDone else Icons.Rounded.Download,
                        contentDescription = if (downloaded) "${episode.episodeLabel} downloading" else "Download ${episode.episodeLabel}",
                        tint = if (downloaded) arcCyan else textSecondary,
                    )
                }
            }
        }
    }
}
