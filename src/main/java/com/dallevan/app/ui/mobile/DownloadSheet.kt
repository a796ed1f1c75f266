/*
 * Shows a modal bottom sheet where the user picks a file for a movie or episode and starts its
 * download. DownloadSheet keeps the chosen season and episode, the quality and cached filters, and
 * the ids of started streams as remembered state. The season and episode key a produceState that
 * calls DownloadFinder.find, and its result selects a loading, empty or list view. The list is
 * narrowed through qualityFilters and filterOptions, and a tap on a FileRow goes through pick,
 * which starts the download and reports the current season and episode to the caller. Picker,
 * FilterChip and Chip are the smaller building blocks the sheet composes.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.dallevan.app.data.download.DownloadFinder
import com.dallevan.app.data.download.DownloadOption
import com.dallevan.app.data.download.filterOptions
import com.dallevan.app.data.download.hdrLabel
import com.dallevan.app.data.download.isUnusuallySmall
import com.dallevan.app.data.download.qualityFilters
import com.dallevan.app.data.download.sourceLabel
import com.dallevan.app.data.model.ContentType
import com.dallevan.app.data.model.ResolutionTier
import com.dallevan.app.data.model.Season
import com.dallevan.app.ui.components.rememberOpaqueImageRequest
import com.dallevan.app.ui.sources.debridLabel
import com.dallevan.app.ui.theme.arcCyan
import com.dallevan.app.ui.theme.arcWarn
import com.dallevan.app.ui.theme.dividerSubtle
import com.dallevan.app.ui.theme.mangoAzure
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.mangoBackgroundElevated
import com.dallevan.app.ui.theme.mangoSurface
import com.dallevan.app.ui.theme.mangoSurfaceHigh
import com.dallevan.app.ui.theme.mangoTeal
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary
import com.dallevan.app.ui.theme.textTertiary
import com.dallevan.app.ui.theme.watchedGreen

/**
 * Bottom sheet that finds downloadable files for a title and lets the user save them.
 *
 * A TV show gets a Season + Episode picker; changing it re-runs the search
 * keyed to that episode.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DownloadSheet(
    title: String,
    subtitle: String,
    backdropUrl: String?,
    logoUrl: String?,
    contentType: ContentType,
    contentId: String,
    seasons: List<Season>,
    initialSeason: Int?,
    initialEpisode: Int?,
    onFileStarted: (seasonNumber: Int?, episodeNumber: Int?) -> Unit,
    onClose: () -> Unit,
) {
    // Read once here because pick runs outside composition, in a click handler, and cannot read a
    // CompositionLocal itself.
    val context = LocalContext.current
    // Without an initial episode a show starts on the episode its pickers display first, so the
    // search below asks for that episode.
    val firstEpisode = seasons.firstOrNull()?.episodes?.firstOrNull()?.takeIf { contentType == ContentType.TV_SHOW }
    // remember has no keys here, so the initial arguments only seed the first composition; later
    // changes to initialSeason or initialEpisode are ignored while the sheet stays composed.
    var season by remember { mutableStateOf(initialSeason ?: firstEpisode?.seasonNumber) }
    // For a movie firstEpisode is null, so season and episode stay null unless initial values are
    // passed, and the search then runs with no episode.
    var episode by remember { mutableStateOf(initialEpisode ?: firstEpisode?.episodeNumber) }
    // Stream ids of downloads started in this sheet; their rows show a check.
    var started by remember { mutableStateOf(setOf<String>()) }
    // Quality + cached filters.
    var tierFilter by remember { mutableStateOf<ResolutionTier?>(null) }
    // Filters are not keyed to season or episode, so they carry over when the user switches
    // episodes; the list branch below checks whether they still apply.
    var cachedOnly by remember { mutableStateOf(false) }

    // Requires a non-empty season list, which the pickers rely on when they call seasons.first().
    val isShow = contentType == ContentType.TV_SHOW && seasons.isNotEmpty()
    // The sheet only records the stream as started, and tells the caller, when startDownload
    // returns true; on false nothing changes and the row keeps its download icon.
    fun pick(option: DownloadOption) {
        // Tapping a row already marked started calls startDownload again; the set below ignores
        // the repeated id.
        val created = com.dallevan.app.data.download.DownloadManager.startDownload(context, option)
        if (created)
        {
            // Passes the season and episode state as it stands at tap time, which for a movie is
            // usually null and null.
            onFileStarted(season, episode)
            started = started + option.stream.id
        }
    }

    // skipPartiallyExpanded makes the sheet open straight to its expanded height instead of
    // stopping at a half-open state.
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = mangoBackgroundElevated,
    ) {
        // produceState keeps its value across key changes and only restarts the coroutine. Resetting
        // to null first brings back the spinner, so the previous episode's files are not shown while
        // the new search runs. A search still in flight is cancelled when season or episode changes.
        // It lives in the sheet's own composition, which is the one that reads it.
        val options by produceState<List<DownloadOption>?>(null, season, episode) {
            value = null
            // The search receives the nullable season and episode as they are; when the keys
            // change mid-search, this call is cancelled and never assigns its result.
            value = DownloadFinder.find(contentType, contentId, season, episode)
        }
        // The sheet is capped at 92 percent of the available height; the file list below takes
        // whatever remains after the header, pickers and filters through weight(1f).
        Column(Modifier.fillMaxWidth().fillMaxHeight(0.92f).navigationBarsPadding()) {
            // ── Header: backdrop/logo hero + DOWNLOAD title + close ──────────────────
            Box(Modifier.fillMaxWidth().height(200.dp).background(mangoSurfaceHigh)) {
                // With no backdrop the box keeps its mangoSurfaceHigh fill, so the header keeps
                // its 200dp height either way.
                if (backdropUrl != null) {
                    AsyncImage(
                        model = rememberOpaqueImageRequest(backdropUrl),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
                // The scrim darkens the top behind the title and close button and fades the bottom
                // into the sheet color, so the hero merges into the body below.
                Box(
                    Modifier.matchParentSize().background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Black.copy(alpha = 0.55f),
                                Color.Transparent,
                                mangoBackgroundElevated.copy(alpha = 0.55f),
                                mangoBackgroundElevated,
                            )
                        )
                    )
                )
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "DOWNLOAD",
                        style = MaterialTheme.typography.labelLarge,
                        color = arcCyan,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 1.5.sp,
                    )
                    // Closing through this button calls the same onClose as dismissing the sheet
                    // by swiping or tapping outside.
                    Box(
                        Modifier.size(36.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.5f))
                            .border(1.dp, Color.White.copy(alpha = 0.2f), CircleShape).clickable(onClick = onClose),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Rounded.Close, "Close", tint = textPrimary, modifier = Modifier.size(20.dp))
                    }
                }
                Column(Modifier.align(Alignment.BottomStart).padding(start = 20.dp, end = 20.dp, bottom = 12.dp)) {
                    // Keyed on logoUrl, so a new URL clears an earlier load failure and gets one
                    // more try.
                    var logoFailed by remember(logoUrl) { mutableStateOf(false) }
                    // When the logo fails to load, onError flips the flag and the next composition
                    // shows the title as text instead.
                    if (logoUrl != null && !logoFailed) {
                        AsyncImage(
                            model = rememberOpaqueImageRequest(logoUrl),
                            contentDescription = title,
                            modifier = Modifier.heightIn(max = 70.dp).widthIn(max = 260.dp),
                            contentScale = ContentScale.Fit,
                            alignment = Alignment.CenterStart,
                            onError = { logoFailed = true },
                        )
                    } else {
                        Text(title, style = MaterialTheme.typography.headlineSmall, color = textPrimary,
                            fontWeight = FontWeight.ExtraBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                    // An empty subtitle leaves out the line entirely rather than reserving blank
                    // space.
                    if (subtitle.isNotEmpty()) {
                        Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = textSecondary,
                            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
                    }
                }
            }

            // ── Season / Episode pickers (TV shows only) ─────────────────────────────
            if (isShow) {
                Row(
                    Modifier.padding(start = 20.dp, end = 20.dp, top = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // When the season state is null or matches no season, the picker displays the
                    // first season. The state takes it when an episode is picked.
                    val selectedSeason = seasons.firstOrNull { it.seasonNumber == season } ?: seasons.first()
                    // Each item pairs a season number with its label, and that number is what
                    // onPick receives.
                    Picker(
                        modifier = Modifier.weight(1f),
                        label = "Season",
                        selectedLabel = seasonLabel(selectedSeason),
                        items = seasons.map { it.seasonNumber to seasonLabel(it) },
                        onPick = { number ->
                            val s = seasons.firstOrNull { it.seasonNumber == number }
                            s?.episodes?.firstOrNull()?.let {
                                // Picking a season jumps to its first episode; for example,
                                // choosing a season whose first episode is numbered 1 sets episode
                                // to 1. Both writes happen in one click handler, so the search
                                // restarts once for the new pair.
                                season = it.seasonNumber; episode = it.episodeNumber
                            }
                        },
                    )
                    // An episode number not found in the displayed season falls back to that
                    // season's first episode, or to none when the season is empty.
                    val selectedEpisode = selectedSeason.episodes.firstOrNull { it.episodeNumber == episode }
                        ?: selectedSeason.episodes.firstOrNull()
                    Picker(
                        modifier = Modifier.weight(1f),
                        label = "Episode",
                        selectedLabel = selectedEpisode?.let { "${it.episodeNumber}. ${it.title}" } ?: "",
                        items = selectedSeason.episodes.map { it.episodeNumber to "${it.episodeNumber}. ${it.title}" },
                        onPick = { season = selectedSeason.seasonNumber; episode = it },
                    )
                }
            }

            // Null means the search is still running or has just been restarted; any other value
            // is a finished result.
            when (val list = options) {
                null -> Row(
                    Modifier.padding(horizontal = 20.dp, vertical = 32.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(Modifier.size(20.dp), color = arcCyan, strokeWidth = 2.dp)
                    Spacer(Modifier.width(12.dp))
                    Text("Finding files…", style = MaterialTheme.typography.bodyMedium, color = textSecondary)
                }
                // This branch compares by list equality, so any empty result lands here, not only
                // this exact instance.
                emptyList<DownloadOption>() -> Text(
                    "No downloadable files found. Only plain video files can be downloaded here, not streams or torrents.",
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 28.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = textSecondary,
                )
                else -> {
                    // Filters and counts are computed from the full result, so the chips offered
                    // do not depend on which filter is active.
                    val qualities = qualityFilters(list)
                    val hasCached = list.any { it.stream.debrid?.cached == true }
                    // A stored tier the current result does not offer is ignored here without
                    // being cleared. For example, with 4K chosen and a new episode offering only
                    // 1080p and 720p, activeTier is null and the All chip shows as selected.
                    val activeTier = tierFilter?.takeIf { it in qualities }
                    // The cached flag only takes effect when at least one option is cached, so a
                    // stale flag cannot empty the list.
                    val activeCached = cachedOnly && hasCached
                    val visible = filterOptions(list, activeTier, activeCached)

                    // ── Filter chips ─────────────────────────────────────────────────
                    if (qualities.size > 1 || hasCached) {
                        LazyRow(
                            contentPadding = PaddingValues(horizontal = 20.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            modifier = Modifier.padding(top = 14.dp),
                        ) {
                            // All clears both filters and shows as selected only when neither one
                            // is in effect.
                            item { FilterChip("All", selected = activeTier == null && !activeCached) {
                                tierFilter = null; cachedOnly = false
                            } }
                            items(qualities) { tier ->
                                FilterChip(tierName(tier), selected = activeTier == tier) {
                                    // Tapping the active tier turns it off; tapping another tier
                                    // replaces it, so at most one tier filter applies.
                                    tierFilter = if (activeTier == tier) null else tier
                                }
                            }
                            if (hasCached) item {
                                // The toggle flips the stored flag; it is only shown when
                                // hasCached is true, so the flag and activeCached agree while it
                                // is visible.
                                FilterChip("⚡ Cached only", selected = activeCached) { cachedOnly = !cachedOnly }
                            }
                        }
                    }

                    // ── Header: count + sort hint ────────────────────────────────────
                    Row(
                        Modifier.fillMaxWidth().padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Counts the filtered list, so it changes with the chips; one option reads
                        // "1 source", any other count uses the plural.
                        Text(
                            "${visible.size} source${if (visible.size == 1) "" else "s"}",
                            style = MaterialTheme.typography.labelLarge,
                            color = textSecondary,
                        )
                        Text("Best quality first, then smallest", style = MaterialTheme.typography.labelMedium,
                            color = textTertiary)
                    }
                    LazyColumn(
                        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        modifier = Modifier.weight(1f),
                    ) {
                        // Stream ids serve as lazy keys and must be unique within the visible
                        // list, because Compose lazy lists reject duplicate keys.
                        items(visible, key = { it.stream.id }) { option ->
                            FileRow(option, option.stream.id in started) { pick(option) }
                        }
                    }
                    Text(
                        "Tap a source to save the file to your Downloads.",
                        style = MaterialTheme.typography.labelMedium,
                        color = textTertiary,
                        modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 6.dp, bottom = 14.dp),
                    )
                }
            }
        }
    }
}

/**
 * The when is exhaustive over ResolutionTier, so adding a tier stops this from compiling until it
 * gets a label.
 */
private fun tierName(tier: ResolutionTier): String = when (tier) {
    ResolutionTier.UHD_4K -> "4K"
    ResolutionTier.FHD_1080P -> "1080p"
    ResolutionTier.HD_720P -> "720p"
    ResolutionTier.OTHER -> "Other"
}

/**
 * The same color tints the quality tile's border and badge text in FileRow.
 */
private fun tierColor(tier: ResolutionTier): Color = when (tier) {
    ResolutionTier.UHD_4K -> arcCyan
    ResolutionTier.FHD_1080P -> mangoAzure
    ResolutionTier.HD_720P -> mangoTeal
    ResolutionTier.OTHER -> textTertiary
}

/** A selectable filter pill. */
@Composable
private fun FilterChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // RoundedCornerShape(50) rounds each corner by 50 percent of the height, which gives the pill
    // shape; clip comes before clickable so the ripple stays inside it.
    Box(
        Modifier.height(34.dp).clip(RoundedCornerShape(50))
            .background(if (selected) textPrimary else mangoSurface)
            .border(1.dp, if (selected) textPrimary else dividerSubtle, RoundedCornerShape(50))
            .clickable(onClick = onClick).padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Selected chips swap to a light fill with dark text, so the selected color and text color
        // are inverted together.
        Text(label, style = MaterialTheme.typography.labelLarge,
            color = if (selected) mangoBackground else textPrimary,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium)
    }
}

/**
 * Season 0 is labelled as specials. For example, a season 0 with 3 episodes gives "Specials · 3
 * episodes", and season 2 with 1 episode gives "Season 2 · 1 episode".
 */
private fun seasonLabel(season: Season): String {
    val n = season.episodes.size
    val name = if (season.seasonNumber == 0) "Specials" else "Season ${season.seasonNumber}"
    val count = if (n == 1) "1 episode" else "$n episodes"
    return "$name · $count"
}

/** A compact picker: tappable field + dropdown list. */
@Composable
private fun Picker(
    modifier: Modifier,
    label: String,
    selectedLabel: String,
    items: List<Pair<Int, String>>,
    onPick: (Int) -> Unit,
) {
    // Each Picker keeps its own open flag, so the season and episode menus open and close
    // independently.
    var open by remember { mutableStateOf(false) }
    Column(modifier) {
        Text(label, style = MaterialTheme.typography.labelMedium, color = textTertiary)
        // The menu sits in the same Box as the field, so it is anchored to the field rather than
        // to the column with the label.
        Box {
            Row(
                Modifier.padding(top = 4.dp).fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .background(mangoSurface).border(1.dp, dividerSubtle, RoundedCornerShape(12.dp))
                    .clickable { open = true }.padding(horizontal = 12.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(selectedLabel, style = MaterialTheme.typography.bodyMedium, color = textPrimary,
                    maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                Icon(Icons.Rounded.KeyboardArrowDown, null, tint = textSecondary)
            }
            // Long episode lists are capped at 320dp of height.
            DropdownMenu(
                expanded = open, onDismissRequest = { open = false },
                modifier = Modifier.heightIn(max = 320.dp),
            ) {
                items.forEach { (value, text) ->
                    DropdownMenuItem(
                        text = { Text(text) },
                        onClick = { open = false; onPick(value) },
                    )
                }
            }
        }
    }
}

/** One downloadable file: quality badge, source and chips, with a download button that
 *  turns into a check once the download has started. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FileRow(option: DownloadOption, downloaded: Boolean, onClick: () -> Unit) {
    // Every value shown in the row comes from the option's stream; the row itself holds no state.
    val stream = option.stream
    val tier = stream.resolutionTier
    // Computed once so the tile border and the badge text share one color.
    val tColor = tierColor(tier)
    val shape = RoundedCornerShape(16.dp)
    // The whole row is the tap target; the round download button at the end is only a visual
    // marker and has no click handler of its own.
    Row(
        Modifier.fillMaxWidth()
            .clip(shape)
            .background(mangoSurface)
            .border(1.dp, if (downloaded) arcCyan.copy(alpha = 0.5f) else dividerSubtle, shape)
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Quality tile
        Box(
            Modifier.width(56.dp).clip(RoundedCornerShape(10.dp)).background(mangoBackground)
                .border(BorderStroke(1.dp, tColor.copy(alpha = 0.6f)), RoundedCornerShape(10.dp))
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // maxLines = 1 without an ellipsis, so a badge wider than the 56dp tile is cut off.
            Text(stream.qualityBadge, style = MaterialTheme.typography.titleSmall, color = tColor,
                fontWeight = FontWeight.ExtraBold, maxLines = 1)
        }
        Spacer(Modifier.width(12.dp))

        Column(Modifier.weight(1f)) {
            Text(sourceLabel(stream), style = MaterialTheme.typography.titleSmall, color = textPrimary,
                fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(stream.releaseTitle, style = MaterialTheme.typography.labelMedium, color = textTertiary,
                maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 1.dp))
            // FlowRow wraps the chips onto further lines when they do not fit the row width.
            FlowRow(
                modifier = Modifier.padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each chip appears only when its value exists, so a row can show anywhere from no
                // chips to all five.
                stream.sizeLabel?.let { Chip(it, textPrimary, bold = true) }
                stream.codec?.let { Chip(it, textSecondary) }
                hdrLabel(stream)?.let { Chip(it, arcCyan, outlined = true) }
                // The warning chip is shown whenever isUnusuallySmall says so; the row does not
                // block or hide the option.
                if (isUnusuallySmall(stream)) Chip("Unusually small", arcWarn, outlined = true)
                // A debrid entry is green when cached and uses the warning color otherwise.
                stream.debrid?.let { Chip(debridLabel(it), if (it.cached) watchedGreen else arcWarn) }
            }
        }

        Spacer(Modifier.width(10.dp))
        // The fill, border alpha and icon all switch on downloaded, so the started state reads as
        // a filled cyan circle with a check.
        Box(
            Modifier.size(44.dp).clip(CircleShape)
                .background(if (downloaded) arcCyan else arcCyan.copy(alpha = 0.12f))
                .border(1.dp, arcCyan.copy(alpha = if (downloaded) 1f else 0.4f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The content description changes with the icon, so screen readers announce the
            // started state as well.
            Icon(
                imageVector = if (downloaded) Icons.Rounded.Check else Icons.Rounded.Download,
                contentDescription = if (downloaded) "Download started" else "Download",
                tint = if (downloaded) mangoBackground else arcCyan,
            )
        }
    }
}

/**
 * Filled chips use a translucent white background and outlined chips a transparent one with a
 * border in their text color; both share the same 6dp shape for clipping and border.
 */
@Composable
private fun Chip(label: String, color: Color, bold: Boolean = false, outlined: Boolean = false) {
    val shape = RoundedCornerShape(6.dp)
    // A single Text with modifiers stands in for a chip container; modifier order matters here,
    // since clip and background come before padding so the fill covers the padding.
    Text(
        text = label,
        style = MaterialTheme.typography.labelSmall,
        color = color,
        fontWeight = if (bold) FontWeight.Bold else FontWeight.Medium,
        maxLines = 1,
        modifier = Modifier
            .clip(shape)
            .background(if (outlined) Color.Transparent else Color(0x1AFFFFFF))
            .then(if (outlined) Modifier.border(1.dp, color.copy(alpha = 0.55f), shape) else Modifier)
            .padding(horizontal = 7.dp, vertical = 3.dp),
    )
}
