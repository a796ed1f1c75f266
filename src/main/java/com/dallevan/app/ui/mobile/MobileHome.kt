/*
 * Lays out the mobile home screen as one vertical list: a hero pager (or a gap item when there are
 * no hero items), one row per section, and a bottom spacer, with the top bar drawn over the list.
 * The list's scroll state feeds a derived flag that is passed to the top bar. The hero pager runs
 * a timed advance loop that restarts whenever a page settles or a drag starts or ends. Only scroll
 * and pager state are held here; every tap goes back out through the callback parameters.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.HomeSection
import com.dallevan.app.ui.components.rememberOpaqueImageRequest
import com.dallevan.app.ui.home.TopNavBar
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.arcCyan
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary

import kotlinx.coroutines.delay

/**
 * Mobile home screen: a horizontal swipe pager hero above vertically
 * scrolling section rows, with the top bar floating over them.
 */
@Composable
fun MobileHomeContent(
    heroItems: List<Content>,
    sections: List<HomeSection>,
    savedIds: Set<String>,
    onOpen: (Content) -> Unit,
    onResume: (Content) -> Unit,
    onPlay: (Content) -> Unit,
    onToggleMyList: (Content) -> Unit,
    onTopBarClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val listState = rememberLazyListState()
    // True once the list has scrolled away from its very top.
    val scrolledPastHero by remember {
        derivedStateOf {
            // derivedStateOf lets readers recompose only when this boolean flips, not on every
            // scrolled pixel. The offset is in pixels: index 0 at offset 30 is still false, offset
            // 41 is true, and any later first item is true whatever its offset.
            listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 40
        }
    }
    // Later Box children are drawn on top, so the top bar stays above the scrolling list.
    Box(modifier = modifier.fillMaxSize().background(mangoBackground)) {
    LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
        // The hero and its gap use different keys, so switching between them replaces the item
        // rather than reusing its state.
        if (heroItems.isNotEmpty()) {
            item(key = "hero") {
                MobileHero(
                    items = heroItems,
                    savedIds = savedIds,
                    onOpen = onOpen,
                    onPlay = onPlay,
                    onToggleMyList = onToggleMyList,
                )
            }
        } else {
            // No hero: a gap item takes its place.
            item(key = "hero_gap") { MobileHeroGap() }
        }
        // Item keys must be unique within the LazyColumn, so section ids must not repeat or equal
        // "hero", "hero_gap" or "bottom".
        items(
            sections,
            key = { it.id },
        ) { section ->
            MobileSectionRow(section = section, onResume = onResume, onOpen = onOpen)
        }
        // Bottom spacing after the last section.
        item(key = "bottom") {
            MobileBottomSpacer()
        }
    }
    // Transparent until the shelves take over.
    TopNavBar(
        !scrolledPastHero,
        modifier = Modifier.align(Alignment.TopCenter),
        onNavigate = onTopBarClick,
    )
    }
}

/**
 * Full-bleed hero pager that auto-advances every 7 s. Compact screens use a
 * tall frame showing the poster with the logo and actions centred; wider
 * screens use a wide band showing the backdrop with them docked bottom-start.
 * Each page shows the image, a bottom fade, the logo or title, a metadata
 * line and Play / My List actions; a page-dot indicator is shown when there
 * is more than one item.
 */
@Composable
private fun MobileHero(
    items: List<Content>,
    savedIds: Set<String>,
    onOpen: (Content) -> Unit,
    onPlay: (Content) -> Unit,
    onToggleMyList: (Content) -> Unit,
) {
    // The page count is read through a lambda, so the pager picks up a new item count without a
    // new state object.
    val pagerState = rememberPagerState(pageCount = { items.size })
    // Only the user's drag counts: the advance's own animation must not restart this effect.
    val isDragged by pagerState.interactionSource.collectIsDraggedAsState()
    // Keyed on settledPage and the drag, so a user drag cancels the pending advance and each
    // settle restarts the full 7 s wait. With 5 items, settled page 4 wraps to (4 + 1) % 5 = 0.
    LaunchedEffect(pagerState.settledPage, isDragged, items.size) {
        // With one item there is nothing to advance to. Keying on items.size restarts the wait
        // when the list grows or shrinks. Because MobileHero is only added when heroItems is
        // non-empty, the modulo below never divides by zero.
        if (items.size <= 1 || isDragged) return@LaunchedEffect
        delay(7_000L)
        pagerState.animateScrollToPage((pagerState.settledPage + 1) % items.size)
    }
    // Read once per composition and used for the frame shape, the image choice and the placement
    // of the logo and actions.
    val compact = MobileMetrics.isCompact
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(if (compact) 0.82f else 1.9f),
    ) {
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            val content = items[page]
            // Looked up per page, so each page's My List icon reflects whether that item is
            // currently saved.
            val isSaved = savedIds.contains(content.id)
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable { onOpen(content) },
            ) {
                // Compact frames prefer the poster and fall back to the backdrop; wide frames do
                // the reverse, so either image can fill in when the other is null.
                val backdrop = rememberOpaqueImageRequest(if (compact) content.posterUrl ?: content.backdropUrl else content.backdropUrl ?: content.posterUrl)
                AsyncImage(
                    model = backdrop,
                    contentDescription = content.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                // Bottom fade so the metadata + actions sit on the page colour.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                0.45f to Color.Transparent,
                                1.0f to mangoBackground,
                            ),
                        ),
                )
                // Placement switches with compact: centred text and buttons on tall frames,
                // left-aligned on wide bands. The 28dp bottom padding leaves room for the page
                // dots drawn below it.
                Column(
                    modifier = Modifier
                        .align(if (compact) Alignment.BottomCenter else Alignment.BottomStart)
                        .padding(horizontal = MangoDimens.screenPaddingHorizontal)
                        .padding(bottom = 28.dp),
                    horizontalAlignment = if (compact) Alignment.CenterHorizontally else Alignment.Start,
                ) {
                    // The logo image takes the title's place; the title appears as text only when
                    // there is no logo URL.
                    if (content.logoUrl != null) {
                        AsyncImage(
                            model = rememberOpaqueImageRequest(content.logoUrl),
                            contentDescription = content.title,
                            modifier = Modifier
                                .height(if (compact) 64.dp else 80.dp)
                                .widthIn(max = 280.dp),
                            contentScale = ContentScale.Fit,
                        )
                    } else {
                        Text(
                            text = content.title,
                            color = textPrimary,
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                        )
                    }
                    // Each metadata part is null when missing, and listOfNotNull drops those parts
                    // so no stray separators appear.
                    val year = content.year?.toString()
                    // With genres Drama, Crime and Thriller only "Drama • Crime" is kept. An empty
                    // genre list gives an empty string, which takeIf turns into null.
                    val genres = content.genres.take(2)
                        .joinToString(" \u2022 ") { it.name }
                        .takeIf { it.isNotEmpty() }
                    // String.format uses the default locale, so the decimal separator follows the
                    // device. A rating of 8.27 becomes "★ 8.3".
                    val rating = content.rating?.let { "\u2605 ${String.format("%.1f", it)}" }
                    // Year 2021, two genres and rating 8.27 give "2021  ·  Drama • Crime  ·  ★
                    // 8.3". When every part is null, meta is empty and the line below is skipped.
                    val meta = listOfNotNull(year, genres, rating).joinToString("  \u00b7  ")
                    if (meta.isNotEmpty()) {
                        Text(
                            text = meta,
                            modifier = Modifier.padding(top = 6.dp),
                            color = textSecondary,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                    Row(
                        modifier = Modifier.padding(top = 14.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A pill-shaped Play button: RoundedCornerShape(50) is a percentage, so
                        // both ends are fully round. Its height is the shared touch-target size.
                        Row(
                            modifier = Modifier
                                .height(MangoDimens.touchTarget)
                                .clip(RoundedCornerShape(50))
                                .background(textPrimary)
                                .clickable { onPlay(content) }
                                .padding(horizontal = 24.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                imageVector = Icons.Rounded.PlayArrow,
                                contentDescription = null,
                                tint = mangoBackground,
                            )
                            // The icon and label use the page background colour so they contrast
                            // with the textPrimary pill.
                            Text(
                                text = "Play",
                                color = mangoBackground,
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        // A round My List toggle of the same touch-target size on a translucent
                        // white fill. It calls onToggleMyList; the saved state itself comes back
                        // in through savedIds.
                        Box(
                            modifier = Modifier
                                .size(MangoDimens.touchTarget)
                                .clip(CircleShape)
                                .background(Color(0x33FFFFFF))
                                .clickable { onToggleMyList(content) },
                            contentAlignment = Alignment.Center,
                        ) {
                            // The icon, its accessibility label and its tint all switch together
                            // on isSaved, so screen readers announce the action a tap will take.
                            Icon(
                                imageVector = if (isSaved) Icons.Rounded.Check else Icons.Rounded.Add,
                                contentDescription = if (isSaved) "Remove from My List" else "Add to My List",
                                tint = if (isSaved) arcCyan else textPrimary,
                            )
                        }
                    }
                }
            }
        }
        // A single item has no page dots, matching the auto-advance loop, which also does nothing
        // for one item.
        if (items.size > 1) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // One dot per item, drawn over the pager's bottom fade.
                repeat(items.size) { index ->
                    val active = index == pagerState.currentPage
                    Box(
                        modifier = Modifier
                            .size(if (active) 7.dp else 5.dp)
                            .clip(CircleShape)
                            .background(if (active) textPrimary else Color(0x66FFFFFF)),
                    )
                }
            }
        }
    }
}
