/*
 * Draws one focusable content tile for a TV row: an image card wrapped in TvFocusSurface, followed
 * by the title and at most one secondary text line. The row style picks the layout.
 * Continue-watching cards show the backdrop, a progress bar and a season/episode label. Other
 * cards show the poster and a rating overlay that fades in on focus. A local focused flag, set
 * from the surface's focus callback, drives that fade and the title's marquee and colour, and is
 * also passed on to the caller. Long press and focus settling are sent to the card actions menu
 * read from LocalCardActionsMenu.
 */
package com.dallevan.app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.RowStyle
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.mangoSurface
import com.dallevan.app.ui.theme.progressFill
import com.dallevan.app.ui.theme.progressTrack
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary
import com.dallevan.app.ui.theme.textTertiary
import com.dallevan.app.ui.theme.watchedGreen

@Composable
fun ContentCard(
    content: Content,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: RowStyle = RowStyle.STANDARD,
    requester: FocusRequester? = null,
    compact: Boolean = false,
    scale: Float = 1f,
    onFocusChange: (Boolean) -> Unit = {},
) {
    // Remembered per card and changed only by the surface's onFocusChange callback below, so it
    // mirrors the card's own focus.
    var focused by remember { mutableStateOf(false) }
    val isContinueWatching = style == RowStyle.CONTINUE_WATCHING

    // Compact shrinks the card to two thirds, multiplied with the caller's scale; for example
    // scale 1.2 with compact gives a factor of 0.8, and scale 1 with compact gives about 0.667.
    val compactFactor = if (compact) 2f / 3f else 1f
    val factor = scale * compactFactor

    val cardWidth = if (isContinueWatching) MangoDimens.continueWatchingWidth else MangoDimens.posterWidth
    val cardHeight = if (isContinueWatching) MangoDimens.continueWatchingHeight else MangoDimens.posterHeight

    val imageUrl = if (isContinueWatching) content.backdropUrl else content.posterUrl

    // Below 0.85 the label switches to the smaller type and spacer; both compact examples above
    // fall under it, while an uncompacted card at scale 1 does not.
    val tightLabel = factor < 0.85f
    val titleStyle = if (tightLabel) MaterialTheme.typography.labelMedium else MaterialTheme.typography.titleMedium
    val scaledCardWidth = cardWidth * factor
    val scaledCardHeight = cardHeight * factor

    val cardActionsMenu = LocalCardActionsMenu.current

    // The column is given the same scaled width as the surface, so the title and secondary line
    // wrap or ellipsize to the image's width.
    Column(
        modifier = modifier.width(scaledCardWidth),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The wrapper sets focused before forwarding, so the overlay fade and title styling react
        // even when the caller ignores focus.
        TvFocusSurface(
            onClick = onClick,
            onLongClick = { cardActionsMenu.open(content) },
            onSettle = { req -> cardActionsMenu.armFocus(req) },
            shape = RoundedCornerShape(MangoDimens.cardCornerRadius),
            containerColor = mangoSurface,
            modifier = Modifier
                .width(scaledCardWidth)
                .height(scaledCardHeight),
            requester = requester,
            onFocusChange = { focused = it; onFocusChange(it) },
        ) {
            // Crop fills the whole scaled card, trimming the image rather than leaving bars when
            // its aspect ratio differs from the card's.
            AsyncImage(
                model = rememberOpaqueImageRequest(imageUrl),
                contentDescription = content.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )

            // The watched badge sits in the top-left corner and is drawn over the image because it
            // comes after it in the surface's content.
            if (content.watched) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp)
                        .size(22.dp)
                        .background(watchedGreen, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = "Watched",
                        tint = Color.White,
                        modifier = Modifier.size(14.dp),
                    )
                }
            }

            // Continue-watching cards always target 0, so their rating overlay stays composed but
            // invisible; on other cards it animates between hidden and fully shown as focus
            // changes.
            val ratingAlpha by animateFloatAsState(
                targetValue = if (focused && !isContinueWatching) 1f else 0f,
                label = "ratingOverlayAlpha",
            )
            // Remembered so the same brush is reused across recompositions instead of being
            // rebuilt each time.
            val ratingOverlayGradient = remember {
                Brush.verticalGradient(
                    colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f)),
                )
            }
            // The alpha layer wraps the gradient background and the text, so both fade together as
            // one.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .graphicsLayer { alpha = ratingAlpha }
                    .background(ratingOverlayGradient)
                    .padding(10.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // With a null rating the overlay still draws its gradient and padding but has no
                // text; a rating of 7.25 is shown as "★ 7.3", using the default locale's decimal
                // separator.
                content.rating?.let { rating ->
                    Text(
                        text = "★ " + String.format("%.1f", rating),
                        color = textPrimary,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }

            // This darker band along the bottom gives the progress bar a contrasting backdrop.
            if (isContinueWatching) {
                val overlayGradient = remember {
                    Brush.verticalGradient(
                        colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.75f)),
                    )
                }
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(56.dp)
                        .background(overlayGradient),
                )
                // No bar is drawn when there is no progress; otherwise the full-width track is
                // drawn first and the fill over it, so a fraction of 0.4 colours the left 40
                // percent.
                content.watchProgress?.let { progress ->
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth(),
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(4.dp)
                                .background(progressTrack),
                        )
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(progress.fraction)
                                .height(4.dp)
                                .background(progressFill),
                        )
                    }
                }
            }
        }

        // The gap under the card shrinks together with the smaller label type.
        Spacer(modifier = Modifier.height(if (tightLabel) 6.dp else 8.dp))
        // Unfocused titles are cut with an ellipsis on one line; when focused, Clip is used so the
        // marquee can scroll the full text without an ellipsis in it.
        Text(
            text = content.title,
            // A focused card scrolls its full title instead of cutting it off.
            modifier = if (focused) Modifier.basicMarquee() else Modifier,
            color = if (focused) textPrimary else textSecondary,
            maxLines = 1,
            overflow = if (focused) TextOverflow.Clip else TextOverflow.Ellipsis,
            style = titleStyle,
        )
        if (isContinueWatching) {
            val progress = content.watchProgress
            val resumeText = progress?.let {
                // Both numbers are needed: season 2 and episode 5 give "S2 E5", while progress
                // missing either number, or no progress at all, leaves no second line.
                if (it.seasonNumber != null && it.episodeNumber != null) {
                    "S${it.seasonNumber} E${it.episodeNumber}"
                } else {
                    null
                }
            }
            resumeText?.let {
                Text(
                    text = it,
                    color = textTertiary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        } else {
            // A recommendation reason takes priority over the year and may use up to two lines.
            if (content.recommendReason != null) {
                Text(
                    text = content.recommendReason,
                    color = textTertiary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelSmall,
                )
            } else {
                // The year appears only when there is no reason, and nothing is drawn when the
                // year is null.
                content.year?.let {
                    Text(
                        text = it.toString(),
                        color = textTertiary,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}
