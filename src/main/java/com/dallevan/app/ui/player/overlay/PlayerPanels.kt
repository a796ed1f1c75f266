/*
 * Draws the player's overlay panels: a shared right-hand frame, option lists, settings, an episode
 * picker, source details and a centred card for picking a player. Most panels are built from
 * SidePanel with PanelRow, SwitchRow or OptionPanel rows inside. The option menus turn their typed
 * options into a label list and map a tapped index back to the option at that index. Apart from
 * the season tab in EpisodePanel the panels keep no state; every choice goes out through a
 * callback, and the caller decides which panel is shown.
 */
package com.dallevan.app.ui.player.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dallevan.app.data.model.PlayerPreferences
import com.dallevan.app.data.model.Season
import com.dallevan.app.data.model.Stream
import com.dallevan.app.ui.player.AudioTrackOption
import com.dallevan.app.ui.player.QualityOption
import com.dallevan.app.ui.player.SubtitleTrackOption
import com.dallevan.app.ui.player.VlcOptionMenuItemContent
import com.dallevan.app.ui.theme.mangoBackgroundElevated
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary
import com.dallevan.app.ui.theme.textTertiary

/** The player's side panel, over the right of the video. */
@Composable
private fun SidePanel(title: String, modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The full-size box pushes the 320 dp column to the right edge; the caller's modifier applies
    // to that column, not to the full-screen box.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.CenterEnd) {
        Column(
            modifier
                .fillMaxHeight()
                .width(320.dp)
                .background(mangoBackgroundElevated.copy(alpha = 0.96f))
                .padding(vertical = 16.dp),
        ) {
            Text(title, color = textPrimary, style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
            content()
        }
    }
}

/** A list of [labels], the one at [selectedIndex] checked. */
@Composable
private fun OptionPanel(title: String, labels: List<String>, selectedIndex: Int, onSelect: (Int) -> Unit) {
    SidePanel(title) {
        // Rows come from VlcOptionMenuItemContent, the same row builder VlcPlaybackContent uses
        // for its menus.
        val row = VlcOptionMenuItemContent(labels, onSelect, selectedIndex)
        LazyColumn { items(labels.size) { index -> row(this, index) } }
    }
}

/** A line of a panel: a label, its current value, and what a tap does. */
@Composable
private fun PanelRow(label: String, value: String? = null, onClick: () -> Unit) {
    // The whole row is the tap target; with a null value only the label is shown.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = textPrimary, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        value?.let { Text(it, color = textSecondary, style = MaterialTheme.typography.bodyMedium) }
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // A tap anywhere on the row flips the value by passing !checked, and the switch reports its
    // new value through the same onChange.
    Row(
        Modifier.fillMaxWidth().clickable { onChange(!checked) }.padding(horizontal = 20.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = textPrimary, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/**
 * With no option selected, indexOfFirst gives -1; a tap maps its index back into the same options
 * list.
 */
@Composable
fun SubtitlesMenu(options: List<SubtitleTrackOption>, onSelect: (SubtitleTrackOption) -> Unit) =
    OptionPanel("Subtitles", options.map { it.label }, options.indexOfFirst { it.isSelected }) { onSelect(options[it]) }

@Composable
fun AudioTrackMenu(options: List<AudioTrackOption>, onSelect: (AudioTrackOption) -> Unit) =
    OptionPanel("Audio", options.map { it.label }, options.indexOfFirst { it.isSelected }) { onSelect(options[it]) }

@Composable
fun QualityMenu(options: List<QualityOption>, onSelect: (QualityOption) -> Unit) =
    OptionPanel("Quality", options.map { it.label }, options.indexOfFirst { it.isSelected }) { onSelect(options[it]) }

private val speeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

/**
 * 1f reads as "Normal"; other rates use their Float text, so 1.5f gives "1.5x" and 2f gives
 * "2.0x".
 */
private fun speedLabel(speed: Float) = if (speed == 1f) "Normal" else "${speed}x"

/**
 * indexOf compares floats exactly, so a current speed of 1.1f matches no entry and yields -1.
 */
@Composable
fun PlaybackSpeedMenu(current: Float, onSelect: (Float) -> Unit) =
    OptionPanel("Playback speed", speeds.map(::speedLabel), speeds.indexOf(current)) { onSelect(speeds[it]) }

@Composable
fun SettingsPanel(
    speed: Float,
    prefs: PlayerPreferences,
    onAutoplayNextChanged: (Boolean) -> Unit,
    showSubtitles: Boolean,
    showAudio: Boolean,
    showQuality: Boolean,
    subtitleLabel: String,
    audioLabel: String,
    qualityLabel: String,
    onSubtitles: () -> Unit,
    onAudio: () -> Unit,
    onAudioInfo: () -> Unit,
    onQuality: () -> Unit,
    onSpeed: () -> Unit,
    onAdvanced: () -> Unit,
) {
    SidePanel("Settings") {
        Column(Modifier.verticalScroll(rememberScrollState())) {
            // The subtitle and quality rows appear only when their flags are set. The audio row
            // always shows: it opens track choice when showAudio holds and the info panel
            // otherwise.
            if (showSubtitles) PanelRow("Subtitles", subtitleLabel, onSubtitles)
            PanelRow("Audio", audioLabel, if (showAudio) onAudio else onAudioInfo)
            if (showQuality) PanelRow("Quality", qualityLabel, onQuality)
            PanelRow("Playback speed", speedLabel(speed), onSpeed)
            SwitchRow("Autoplay next episode", prefs.autoplayNextEpisode, onAutoplayNextChanged)
            PanelRow("Advanced", onClick = onAdvanced)
        }
    }
}

/** What is known of the audio when it cannot be changed. */
@Composable
fun AudioInfoPanel(label: String?) {
    SidePanel("Audio") {
        // A null label falls back to a fixed sentence instead of an empty panel.
        Text(label ?: "This source's audio can't be changed here.", color = textSecondary, modifier = Modifier.padding(20.dp))
    }
}

@Composable
fun EpisodePanel(
    seasons: List<Season>,
    seasonNumber: Int?,
    episodeNumber: Int?,
    onSelect: (Int, Int) -> Unit,
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
) {
    // The tab starts at the playing season; when none matches, the -1 from indexOfFirst is raised
    // to 0, the first season. Because it is keyed on seasons, a new list resets the tab, but a
    // change of seasonNumber alone keeps the tab the user picked.
    val shown = remember(seasons) { mutableIntStateOf(seasons.indexOfFirst { it.seasonNumber == seasonNumber }.coerceAtLeast(0)) }
    SidePanel("Episodes", modifier) {
        LazyRow(Modifier.padding(horizontal = 12.dp)) {
            items(seasons.size) { index ->
                FilterChip(
                    selected = index == shown.intValue,
                    onClick = { shown.intValue = index },
                    label = { Text(seasons[index].name) },
                    modifier = Modifier.padding(horizontal = 4.dp),
                )
            }
        }
        // getOrNull turns an empty season list into null, which leaves the episode list empty
        // instead of failing.
        val season = seasons.getOrNull(shown.intValue)
        val episodes = season?.episodes.orEmpty()
        LazyColumn(Modifier.weight(1f)) {
            items(episodes.size) { index ->
                val episode = episodes[index]
                // Both numbers must match, so episode 3 of another season is not marked as
                // current.
                val current = episode.seasonNumber == seasonNumber && episode.episodeNumber == episodeNumber
                PanelRow("${episode.episodeNumber}. ${episode.title}", if (current) "Playing" else null) {
                    // Tapping the playing episode only closes the panel instead of asking for it
                    // again.
                    if (current) onDismiss() else onSelect(episode.seasonNumber, episode.episodeNumber)
                }
            }
        }
    }
}

@Composable
fun AdvancedSettingsPanel(
    skipIntro: Boolean,
    onSkipIntroChanged: (Boolean) -> Unit,
    onSourceInfo: () -> Unit,
    onSwitchSource: () -> Unit,
    onChoosePlayer: (() -> Unit)?,
) {
    SidePanel("Advanced") {
        SwitchRow("Skip intro", skipIntro, onSkipIntroChanged)
        PanelRow("Source info", onClick = onSourceInfo)
        PanelRow("Switch source", onClick = onSwitchSource)
        // The player choice row is listed only when a callback is given.
        onChoosePlayer?.let { PanelRow("Choose player", onClick = it) }
    }
}

@Composable
fun SourceInfoPanel(stream: Stream, audio: List<AudioTrackOption>, subtitles: List<SubtitleTrackOption>) {
    SidePanel("Source info") {
        Column(Modifier.padding(horizontal = 20.dp).verticalScroll(rememberScrollState())) {
            // listOfNotNull drops a missing release title, and it drops the details line when
            // codec, tag and size are all null, since takeIf turns the empty join into null. Audio
            // labels are joined with ", ", falling back to the stream's audio tag and then
            // "unknown". Only subtitle options with a group are listed, and "none" is shown when
            // there are none.
            listOfNotNull(
                stream.releaseTitle,
                "${stream.qualityBadge} · ${stream.providerLabel}",
                listOfNotNull(stream.codec, stream.sourceTag, stream.sizeLabel).joinToString(" · ").takeIf { it.isNotEmpty() },
                "Audio: " + (audio.joinToString { it.label }.ifEmpty { stream.audioTag ?: "unknown" }),
                "Subtitles: " + subtitles.filter { it.group != null }.joinToString { it.label }.ifEmpty { "none" },
            ).forEach { Text(it, color = textSecondary, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(vertical = 4.dp)) }
        }
    }
}

enum class PlayerChoiceOption(val label: String) {
    BUILT_IN("Built-in player"),
    VLC("VLC"),
    EXTERNAL("Another app"),
}

/** Which player plays this source: the built-in one, VLC where it loads, or another app on the device. */
@Composable
fun PlayerChoiceCard(
    hasExternal: Boolean,
    current: PlayerChoiceOption,
    vlcAvailable: Boolean,
    onChoose: (PlayerChoiceOption) -> Unit,
    onDismiss: () -> Unit,
) {
    // A dimmed full-screen scrim; tapping it dismisses the card.
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)).clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        Column(Modifier.width(300.dp).background(mangoBackgroundElevated, RoundedCornerShape(16.dp)).padding(vertical = 12.dp)) {
            Text("Play with", color = textPrimary, style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
            // BUILT_IN is always listed, VLC only when vlcAvailable holds and EXTERNAL only when
            // hasExternal holds. The current option is marked "Current", and choosing it still
            // calls onChoose.
            PlayerChoiceOption.entries
                .filter { (it != PlayerChoiceOption.VLC || vlcAvailable) && (it != PlayerChoiceOption.EXTERNAL || hasExternal) }
                .forEach { option -> PanelRow(option.label, if (option == current) "Current" else null) { onChoose(option) } }
            Text("Cancel", color = textTertiary, modifier = Modifier.align(Alignment.End).clickable(onClick = onDismiss).padding(horizontal = 20.dp, vertical = 8.dp))
        }
    }
}
