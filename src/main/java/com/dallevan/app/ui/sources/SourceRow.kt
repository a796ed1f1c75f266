/*
 * Draws one selectable source row for a Stream inside a TvFocusSurface: a quality badge, a
 * weighted text column, a capped size-and-provider column and a play badge, left to right. Data
 * only flows from the Stream's fields into the views, and each optional field that is null drops
 * its own view along with the spacer next to it. The selected flag does two jobs: it picks the
 * focus border colour and it draws the Recommended pill over the surface. debridLabel builds the
 * wording for the debrid chip, and the chip picks its icon and tint from the same cached flag.
 */
package com.dallevan.app.ui.sources

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.SurroundSound
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dallevan.app.data.model.DebridState
import com.dallevan.app.data.model.ResolutionTier
import com.dallevan.app.data.model.SourceHealth
import com.dallevan.app.data.model.Stream
import com.dallevan.app.data.model.serviceName
import com.dallevan.app.ui.components.GlowPlayBadge
import com.dallevan.app.ui.components.TvFocusSurface
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.arcWarn
import com.dallevan.app.ui.theme.focusBorder
import com.dallevan.app.ui.theme.mangoAzure
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.mangoSurfaceHigh
import com.dallevan.app.ui.theme.mangoTeal
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary
import com.dallevan.app.ui.theme.textTertiary

/**
 * One stream source row: quality badge · release info · size · provider,
 * plus a debrid warm/cold chip and a Recommended badge.
 */
@Composable
fun SourceRow(
    stream: Stream,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    requester: FocusRequester? = null,
) {
    // The outer Box lets the Recommended pill be stacked on the surface. The surface is placed
    // first and the pill later, so the pill draws on top. The caller's modifier goes on this Box,
    // not on the surface.
    Box(modifier.fillMaxWidth()) {
        // A selected row gets an arcAccent focus border, the same colour as its pill. The optional
        // requester is passed through so a caller can move focus to this row; when it is null, no
        // requester is attached.
        TvFocusSurface(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(MangoDimens.cardCornerRadius),
            unfocusedColor = mangoSurfaceHigh,
            selected = selected,
            focusBorderColor = if (selected) arcAccent else focusBorder,
            focusRequester = requester,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                QualityBadge(stream)
                Spacer(Modifier.width(8.dp))

                // weight(1f) gives this column whatever width is left after the badge, the right
                // column and the play badge. Long titles and details then ellipsize instead of
                // pushing the size column out of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = stream.releaseTitle,
                        style = MaterialTheme.typography.labelLarge,
                        color = textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // listOfNotNull drops a null codec or sourceTag, and drops the note when
                    // canPlay returns true. For example, codec "HEVC", sourceTag null and canPlay
                    // false give "HEVC  •  May not play on this phone". With every entry null the
                    // result is an empty string.
                    val details = listOfNotNull(
                        stream.codec,
                        stream.sourceTag,
                        // Soft note for streams this device may not decode.
                        if (DeviceVideoSupport.canPlay(stream)) null
                        else "May not play on this phone",
                    ).joinToString("  •  ")
                    // An empty details string skips both the spacer and the Text, so no blank gap
                    // is left under the title.
                    if (details.isNotEmpty()) {
                        Spacer(Modifier.height(3.dp))
                        Text(
                            text = details,
                            style = MaterialTheme.typography.labelMedium,
                            color = textSecondary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // Probe-tag chips: seeders, source health and audio,
                    // on their own line apart from the debrid line below.
                    if (
                        stream.seedersLabel != null ||
                        stream.sourceHealth != null ||
                        stream.audioTag != null
                    ) {
                        // The condition above ensures at least one chip follows, so this spacer
                        // never sits alone above an empty row.
                        Spacer(Modifier.height(4.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Each chip is an icon, a 3dp gap, its label and then a 10dp gap to
                            // the next chip. The audio chip comes last and has no trailing gap.
                            stream.seedersLabel?.let {
                                Icon(
                                    Icons.Filled.Person,
                                    null,
                                    Modifier.width(13.dp),
                                    tint = textTertiary,
                                )
                                Spacer(Modifier.width(3.dp))
                                Text(
                                    text = "$it seeders",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = textTertiary,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                Spacer(Modifier.width(10.dp))
                            }
                            // The when has no else branch, so it must cover every SourceHealth
                            // constant. Adding a constant stops compilation until it gets a tint
                            // here. VERY_HIGH and HIGH share teal, and the icon and label use the
                            // same tint.
                            stream.sourceHealth?.let { h ->
                                val tint = when (h) {
                                    SourceHealth.VERY_HIGH, SourceHealth.HIGH -> mangoTeal
                                    SourceHealth.GOOD -> mangoAzure
                                    SourceHealth.LOW -> textTertiary
                                }
                                Icon(
                                    Icons.Outlined.CheckCircle,
                                    null,
                                    Modifier.width(13.dp),
                                    tint = tint,
                                )
                                Spacer(Modifier.width(3.dp))
                                Text(
                                    text = h.label,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = tint,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                Spacer(Modifier.width(10.dp))
                            }
                            // The audio tag text is shown exactly as stored, with no formatting.
                            stream.audioTag?.let {
                                Icon(
                                    Icons.Filled.SurroundSound,
                                    null,
                                    Modifier.width(13.dp),
                                    tint = textTertiary,
                                )
                                Spacer(Modifier.width(3.dp))
                                Text(
                                    text = it,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = textTertiary,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    }
                    // A null debrid state shows no chip. When cached is true the chip uses a bolt
                    // and teal; otherwise it uses an hourglass and arcWarn. The text comes from
                    // debridLabel, which branches on the same flag, so icon, colour and wording
                    // always agree.
                    stream.debrid?.let { d ->
                        Spacer(Modifier.height(4.dp))
                        val tint = if (d.cached) mangoTeal else arcWarn
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                if (d.cached) Icons.Filled.Bolt else Icons.Filled.HourglassTop,
                                null,
                                Modifier.width(13.dp),
                                tint = tint,
                            )
                            Spacer(Modifier.width(3.dp))
                            Text(
                                text = debridLabel(d),
                                style = MaterialTheme.typography.labelSmall,
                                color = tint,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }

                Spacer(Modifier.width(8.dp))

                // The 72dp cap keeps long size or provider labels from squeezing the weighted text
                // column. They ellipsize within the cap, and End alignment lines both lines up at
                // the right edge.
                Column(horizontalAlignment = Alignment.End, modifier = Modifier.widthIn(max = 72.dp)) {
                    // When sizeLabel is null its spacer is skipped too, so the provider line moves
                    // up to the top of the column.
                    stream.sizeLabel?.let {
                        Text(
                            it,
                            style = MaterialTheme.typography.labelMedium,
                            color = textSecondary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(Modifier.height(3.dp))
                    }
                    // The provider line has no null check, so every row shows it.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Filled.Wifi,
                            null,
                            Modifier.width(12.dp),
                            tint = textTertiary,
                        )
                        Spacer(Modifier.width(3.dp))
                        Text(
                            text = stream.providerLabel,
                            style = MaterialTheme.typography.labelSmall,
                            color = textTertiary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }

                // This 6dp gap separates the right column from the play badge, which sits at the
                // very end of the row.
                Spacer(Modifier.width(6.dp))

                // Play affordance at the end of the row.
                GlowPlayBadge(
                    badgeSize = 28.dp,
                    containerSize = 38.dp,
                    iconSize = 13.dp,
                )
            }
        }

        // Recommended badge pinned to the top-end.
        if (selected) {
            // TopEnd places the pill at the Box's top-right corner. The negative offset then moves
            // it 16dp left and 10dp up, so it straddles the card's top edge. Offset does not
            // change measured size, so the row's height stays the same whether or not the pill is
            // shown. RoundedCornerShape(50) rounds by 50 percent, which makes a pill.
            Row(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = (-16).dp, y = (-10).dp)
                    .background(arcAccent, RoundedCornerShape(50))
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Black icon and text are used for contrast against the arcAccent fill.
                Icon(Icons.Filled.Star, null, Modifier.width(12.dp), tint = Color.Black)
                Spacer(Modifier.width(4.dp))
                Text(
                    "Recommended",
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.Black,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * Shows the stream's qualityBadge text, plus sourceTag when present, in a bordered box. The border
 * and text colour come from the resolution tier.
 */
@Composable
private fun QualityBadge(stream: Stream) {
    // Like the health mapping above, this when must cover every ResolutionTier constant. 4K shares
    // arcAccent with the selection styling, while OTHER falls back to the tertiary text colour.
    val accent = when (stream.resolutionTier) {
        ResolutionTier.UHD_4K -> arcAccent
        ResolutionTier.FHD_1080P -> mangoAzure
        ResolutionTier.HD_720P -> mangoTeal
        ResolutionTier.OTHER -> textTertiary
    }
    // Border and background use the same 6dp shape, so the fill does not show past the rounded
    // outline. Padding comes last, so it insets the text inside both.
    Column(
        modifier = Modifier
            .border(BorderStroke(1.dp, accent), RoundedCornerShape(6.dp))
            .background(mangoBackground, RoundedCornerShape(6.dp))
            .padding(horizontal = 7.dp, vertical = 5.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clip cuts overflowing text with no ellipsis, so a short badge never has its text
        // replaced by dots.
        Text(
            text = stream.qualityBadge,
            style = MaterialTheme.typography.labelLarge,
            color = accent,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Clip,
        )
        // sourceTag also appears in the details line of the row. Here it is a second badge line in
        // the same accent colour, and it is omitted when null.
        stream.sourceTag?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.labelSmall,
                color = accent,
                maxLines = 1,
                overflow = TextOverflow.Clip,
            )
        }
    }
}

/**
 * Both branches name the service through serviceName(). If serviceName() returns "X", a cached
 * state reads "Cached on X" and an uncached one reads "Not cached on X — may take minutes". The
 * function is not private, so code outside SourceRow can call it.
 */
fun debridLabel(debrid: DebridState): String =
    if (debrid.cached) "Cached on ${debrid.serviceName()}"
    else "Not cached on ${debrid.serviceName()} — may take minutes"
