/*
 * Builds the top block of a mobile detail screen as a callable object: the constructor captures
 * the title's data, the state flags and every callback, and invoke emits one Column from these
 * alone. Sections run top to bottom in a fixed order: logo or title, metadata and genres, two rows
 * of buttons, the resume bar, the overview and the director, and each optional section is dropped
 * when its data is missing. The class keeps no state of its own. Every tap only calls a
 * constructor lambda, so highlights such as My List or Like change only when the caller builds the
 * item again with new values.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.SmartDisplay
import androidx.compose.material.icons.rounded.ThumbDown
import androidx.compose.material.icons.rounded.ThumbUp
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.dallevan.app.data.history.ContinueWatchingEntry
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.Episode
import com.dallevan.app.data.recommend.Feedback
import com.dallevan.app.ui.components.rememberOpaqueImageRequest
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.progressFill
import com.dallevan.app.ui.theme.progressTrack
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary
import com.dallevan.app.ui.theme.textTertiary

/** Mobile detail hero block. Top-aligned:
 * logo/title, metadata, the action row (Play + My List/Watched/Trailer round buttons, then
 * Download/👍/👎 below), the thin resume line, the overview and director credit. */
internal class MobileDetailItemContent(
    private val pad: Dp,
    private val content: Content,
    private val releaseLabel: String?,
    private val resumeEntry: ContinueWatchingEntry?,
    private val onPlay: (Int?, Int?) -> Unit,
    private val startEpisode: Episode?,
    private val isInMyList: Boolean,
    private val onToggleMyList: () -> Unit,
    private val onToggleWatched: () -> Unit,
    private val onTrailer: (() -> Unit)?,
    private val trailerReady: Boolean,
    private val playText: String,
    private val onDownload: (Episode?) -> Unit,
    private val hasPlus: Boolean,
    private val feedback: Feedback?,
    private val onFeedback: (Feedback) -> Unit,
) {
    /** The list calls this with the item's LazyItemScope. */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
                // The 840dp cap is applied inside the padding, so on a wide screen the column
                // stops growing and stays start-aligned, with pad added outside it on both sides.
                Column(
                    Modifier
                        .padding(horizontal = pad)
                        .widthIn(max = 840.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Logo at the top of the block, falling back to the title text.
                    if (content.logoUrl != null) {
                        // The logo box is a fixed 72dp tall and at most 300dp wide; Fit keeps the
                        // image's aspect ratio, so a wide logo shrinks to the width limit and
                        // CenterStart pins it to the left edge.
                        AsyncImage(
                            model = rememberOpaqueImageRequest(content.logoUrl),
                            contentDescription = content.title,
                            modifier = Modifier.height(72.dp).widthIn(max = 300.dp),
                            alignment = Alignment.CenterStart,
                            contentScale = ContentScale.Fit
                        )
                    } else {
                        // Without a logo, the title text takes its place at the same spot, so the
                        // rest of the layout doesn't move.
                        Text(
                            content.title,
                            color = textPrimary,
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // Metadata row
                    val runtime = content.runtimeMinutes?.let { "${it / 60}h ${it % 60}m" }
                    // listOfNotNull drops absent parts, so there are no stray separators: year
                    // 2021, runtime 135 and no rating or age give "2021  ·  2h 15m", and 45
                    // minutes gives "0h 45m". releaseLabel, when given, replaces the year. The
                    // rating uses the default locale's decimal mark.
                    val meta = listOfNotNull(
                        releaseLabel ?: content.year?.toString(),
                        runtime,
                        content.ageRating,
                        content.rating?.let { "★ %.1f".format(it) }
                    ).joinToString("  ·  ")
                    // When all four parts are null the string is empty, and the row is skipped
                    // along with its 8dp top gap.
                    if (meta.isNotEmpty()) {
                        Text(
                            meta,
                            color = textSecondary,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.padding(top = 8.dp)
                        )
                    }
                    // Genres get their own line with a bullet separator, and the line is left out
                    // for an empty list.
                    if (content.genres.isNotEmpty()) {
                        Text(
                            content.genres.joinToString("  •  ") { it.name },
                            color = textTertiary,
                            style = MaterialTheme.typography.labelLarge,
                            modifier = Modifier.padding(top = 4.dp)
                        )
                    }

                    // Action row: Play (fills) + round My List / Watched / Trailer
                    // buttons, then Download + 👍/👎 in a row underneath.
                    Row(
                        Modifier.padding(top = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives Play all the width the round buttons leave, and
                        // RoundedCornerShape(50) is a percentage, so it becomes a pill. With no
                        // startEpisode both arguments are null and onPlay gets no season or
                        // episode.
                        Row(
                            Modifier.weight(1f).height(52.dp).clip(RoundedCornerShape(50))
                                .background(textPrimary)
                                .clickable { onPlay(startEpisode?.seasonNumber, startEpisode?.episodeNumber) },
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The icon has no description because the text beside it labels the
                            // button. Icon and text take the background colour on a textPrimary
                            // fill, which inverts the usual colours.
                            Icon(Icons.Rounded.PlayArrow, null, tint = mangoBackground)
                            Spacer(Modifier.width(6.dp))
                            Text(
                                playText,
                                color = mangoBackground,
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // The icon, label and highlight all follow isInMyList as passed in;
                        // tapping only reports the toggle.
                        RoundAction(
                            if (isInMyList) Icons.Rounded.Check else Icons.Rounded.Add,
                            if (isInMyList) "Remove from My List" else "Add to My List",
                            active = isInMyList
                        ) { onToggleMyList() }
                        // The watched state comes straight from content.watched, so the label
                        // flips only once new content is supplied.
                        RoundAction(
                            Icons.Rounded.Visibility,
                            if (content.watched) "Mark as not watched" else "Mark as watched",
                            active = content.watched
                        ) { onToggleWatched() }
                        // With no trailer callback the button is gone, and the row spreads its
                        // space over the rest.
                        if (onTrailer != null) {
                            // trailerReady is negated into the fourth argument, so this argument
                            // is true while the trailer is not ready.
                            RoundAction(Icons.Rounded.SmartDisplay, "Trailer", false, !trailerReady, onTrailer)
                        }
                    }
                    // Second row, top-aligned, holding the buttons that don't fit beside Play.
                    Row(
                        Modifier.padding(top = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // startEpisode is passed through as is and may be null.
                        RoundAction(Icons.Rounded.Download, "Download") { onDownload(startEpisode) }
                        // Like and Not for me appear only when hasPlus is true.
                        if (hasPlus) {
                            // Highlighted only when the current feedback is LIKE. Each tap sends
                            // LIKE again, whatever the current value is.
                            RoundAction(
                                Icons.Rounded.ThumbUp, "Like",
                                active = feedback == Feedback.LIKE
                            ) { onFeedback(Feedback.LIKE) }
                            // Mirrors Like: highlighted only for DISLIKE and always sends DISLIKE.
                            RoundAction(
                                Icons.Rounded.ThumbDown, "Not for me",
                                active = feedback == Feedback.DISLIKE
                            ) { onFeedback(Feedback.DISLIKE) }
                        }
                    }

                    // Thin 4dp resume hairline under the buttons.
                    if (resumeEntry != null) {
                        // The ratio is position over duration. For example, 30 of 120 minutes
                        // gives 0.25. The duration check keeps a zero or negative duration from
                        // producing an infinite or NaN ratio, and coerceIn caps a position past
                        // the end at 1.
                        val progress = if (resumeEntry.durationMs > 0) {
                            (resumeEntry.positionMs.toFloat() / resumeEntry.durationMs).coerceIn(0f, 1f)
                        } else 0f
                        // A ratio of 0 hides the bar, so an entry resumed from the very start
                        // draws nothing.
                        if (progress > 0f) {
                            // The track is clipped with 2dp corners before its background is
                            // drawn, so the fill inside is rounded too.
                            Box(
                                Modifier.padding(top = 14.dp).fillMaxWidth().height(4.dp)
                                    .clip(RoundedCornerShape(2.dp)).background(progressTrack)
                            ) {
                                // The fill's width is the progress fraction of the track, so 0.25
                                // colours the first quarter.
                                Box(Modifier.fillMaxWidth(progress).height(4.dp).background(progressFill))
                            }
                        }
                    }

                    // Overview
                    if (content.description.isNotBlank()) {
                        // isNotBlank also hides a description that holds only whitespace.
                        Text(
                            content.description,
                            color = textSecondary,
                            style = MaterialTheme.typography.bodyLarge,
                            modifier = Modifier.padding(top = 16.dp)
                        )
                    }

                    // Director credit line. Quiet tertiary treatment like the
                    // genre row above the buttons; omitted entirely when absent.
                    content.director?.takeIf { it.isNotBlank() }?.let { director ->
                        Text(
                            "Director: $director",
                            color = textTertiary,
                            style = MaterialTheme.typography.labelLarge,
                            modifier = Modifier.padding(top = 10.dp)
                        )
                    }

                }
    }
}
