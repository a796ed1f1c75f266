/*
 * Title cards for mobile lists and grids, plus thin wrappers for home shelves and spacers.
 * MobilePoster picks between a 2:3 poster and a 16:9 backdrop card by RowStyle. On Continue
 * Watching cards it also draws a progress bar and shows an episode caption in place of the year.
 * MobileSectionRow and mobileHomeRowContent delegate to MobileHomeSectionItem and
 * SectionRowLazyList, the first by wrapping the single section in a list and invoking the result
 * at index 0.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.HomeSection
import com.dallevan.app.data.model.RowStyle
import com.dallevan.app.ui.components.rememberOpaqueImageRequest
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.mangoSurface
import com.dallevan.app.ui.theme.progressFill
import com.dallevan.app.ui.theme.progressTrack
import com.dallevan.app.ui.theme.textSecondary
import com.dallevan.app.ui.theme.textTertiary

/**
 * A tappable title card: the poster (the backdrop and a progress bar on Continue Watching rows),
 * then the title and year. Without artwork the title is written on the card. [fillWidth] makes
 * the card as wide as its grid cell.
 */
@Composable
fun MobilePoster(
    content: Content,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: RowStyle = RowStyle.STANDARD,
    fillWidth: Boolean = false,
) {
    val continueWatching = style == RowStyle.CONTINUE_WATCHING
    // Continue Watching prefers the backdrop and falls back to the poster. Other styles use the
    // poster only, so a standard card for a title with just a backdrop shows its title as text
    // instead.
    val imageUrl = if (continueWatching) content.backdropUrl ?: content.posterUrl else content.posterUrl
    val width = if (continueWatching) MangoDimens.continueWatchingWidth else MangoDimens.posterWidth
    val progress = content.watchProgress
    // The clip comes before clickable, so the touch ripple is cut to the rounded card corners.
    // With fillWidth the card takes the cell's width, and the fixed width is ignored.
    Column(
        modifier = modifier
            .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier.width(width))
            .clip(RoundedCornerShape(MangoDimens.cardCornerRadius))
            .clickable(onClick = onClick),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(if (continueWatching) 16f / 9f else 2f / 3f)
                .clip(RoundedCornerShape(MangoDimens.cardCornerRadius))
                .background(mangoSurface),
        ) {
            if (imageUrl == null) {
                Text(
                    text = content.title,
                    color = textSecondary,
                    style = MaterialTheme.typography.labelLarge,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.align(Alignment.Center).padding(8.dp),
                )
            } else {
                AsyncImage(
                    model = rememberOpaqueImageRequest(imageUrl),
                    contentDescription = content.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            // The progress bar appears only on Continue Watching cards, even when other styles
            // carry watchProgress. Both 4dp boxes sit on the bottom edge, and the fill is drawn
            // over the full-width track. A fraction of 0.25 therefore fills the left quarter.
            if (continueWatching && progress != null) {
                Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(4.dp).background(progressTrack))
                Box(
                    Modifier.align(Alignment.BottomStart).fillMaxWidth(progress.fraction).height(4.dp).background(progressFill),
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(
            text = content.title,
            color = textSecondary,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The safe call on progress means progress is non-null when the second check runs. Season
        // 2, episode 5 gives "S2 E5". Progress without episode numbers, such as a movie's, falls
        // back to the year. With no year there is no caption line at all.
        val caption = if (continueWatching && progress?.seasonNumber != null && progress.episodeNumber != null) {
            "S${progress.seasonNumber} E${progress.episodeNumber}"
        } else {
            content.year?.toString()
        }
        caption?.let { Text(it, color = textTertiary, style = MaterialTheme.typography.labelSmall) }
    }
}

/** One home shelf: its title over a row of [MobilePoster]s. */
@Composable
internal fun LazyItemScope.MobileSectionRow(section: HomeSection, onResume: (Content) -> Unit, onOpen: (Content) -> Unit) {
    // The builder returned for a one-element list is invoked with this item scope and index 0.
    MobileHomeSectionItem(listOf(section), onResume, onOpen)(this, 0)
}

/** The row content of a home shelf; Continue Watching cards resume, the others open. */
internal fun mobileHomeRowContent(
    section: HomeSection,
    onResume: (Content) -> Unit,
    onOpen: (Content) -> Unit,
): LazyListScope.() -> Unit = SectionRowLazyList(section, onResume, onOpen)

/** Room for the top bar where the home has no hero. */
@Composable
internal fun MobileHeroGap() {
    // The gap is the nav bar height plus 24dp, so the first shelf starts clear of the top bar
    // drawn over the page.
    Spacer(Modifier.height(MangoDimens.navBarHeight + 24.dp))
}

@Composable
internal fun MobileBottomSpacer() {
    Spacer(Modifier.height(32.dp))
}
