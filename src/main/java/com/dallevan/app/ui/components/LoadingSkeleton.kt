/*
 * Composable loading placeholders for a home page, a stack of shelf rows and a poster grid, all
 * drawn as ShimmerBox blocks on the mango background. Each skeleton sizes its boxes from
 * MangoDimens so the placeholder roughly matches the real screen; the row and grid versions start
 * below the nav bar height plus 24dp. Every ShimmerBox runs its own infinite transition that
 * pulses the alpha of a surface-coloured, clipped box. The grid variant measures its available
 * width first and derives both its column count and tile size from it.
 */
package com.dallevan.app.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.dallevan.app.ui.mobile.MobileMetrics
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.mangoSurfaceHigh
import com.dallevan.app.ui.theme.textPrimary

/**
 * Home page loading screen: hero block + shelf rows of poster skeletons.
 */
@Composable
fun HomeLoadingSkeleton(modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxSize().background(mangoBackground)) {
        // The hero block spans the full width with 0dp corners, overriding ShimmerBox's default
        // card radius, and is taller (440dp) on compact screens than elsewhere (340dp).
        ShimmerBox(Modifier.fillMaxWidth().height(if (MobileMetrics.isCompact) 440.dp else 340.dp), RoundedCornerShape(0.dp))
        Spacer(modifier = Modifier.height(32.dp))
        // Three shelves follow, each a 180x20dp title bar and then six poster boxes, whatever the
        // screen width.
        repeat(3) {
            Column(modifier = Modifier.padding(bottom = 32.dp)) {
                ShimmerBox(
                    Modifier
                        .padding(horizontal = MangoDimens.screenPaddingHorizontal)
                        .width(180.dp)
                        .height(20.dp)
                )
                Spacer(modifier = Modifier.height(14.dp))
                Row(
                    modifier = Modifier.padding(horizontal = MangoDimens.screenPaddingHorizontal),
                    horizontalArrangement = Arrangement.spacedBy(MangoDimens.cardSpacing)
                ) {
                    repeat(6) {
                        ShimmerBox(
                            Modifier
                                .width(MangoDimens.posterWidth)
                                .height(MangoDimens.posterHeight)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws the same shelf layout as the home skeleton, without the hero, padded to clear the nav bar.
 * A rowCount of zero or less makes repeat run nothing, so only the background is drawn.
 */
@Composable
fun RowsLoadingSkeleton(
    modifier: Modifier = Modifier,
    rowCount: Int = 4
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(mangoBackground)
            .padding(top = MangoDimens.navBarHeight + 24.dp)
    ) {
        repeat(rowCount) {
            Column(modifier = Modifier.padding(bottom = 32.dp)) {
                ShimmerBox(
                    Modifier
                        .padding(horizontal = MangoDimens.screenPaddingHorizontal)
                        .width(180.dp)
                        .height(20.dp)
                )
                Spacer(modifier = Modifier.height(14.dp))
                Row(
                    modifier = Modifier.padding(horizontal = MangoDimens.screenPaddingHorizontal),
                    horizontalArrangement = Arrangement.spacedBy(MangoDimens.cardSpacing)
                ) {
                    repeat(6) {
                        ShimmerBox(
                            Modifier
                                .width(MangoDimens.posterWidth)
                                .height(MangoDimens.posterHeight)
                        )
                    }
                }
            }
        }
    }
}

/** Grid page skeleton: title, filter chips and rows of poster tiles. */
@Composable
fun GridLoadingSkeleton(
    screenTitle: String,
    modifier: Modifier = Modifier,
    rowCount: Int = 3
) {
    BoxWithConstraints(modifier = modifier.fillMaxSize().background(mangoBackground)) {
        // Fit as many poster columns as the width allows (at least two), then stretch tiles to fill the row.
        val contentWidth = maxWidth - MangoDimens.screenPaddingHorizontal * 2
        // Adding one cardSpacing to the width lets n columns share n-1 gaps. For example, 400dp of
        // content, 12dp spacing and 120dp posters give 412/132 = 3.12, which truncates to 3
        // columns. Dp divided by Dp yields a plain Float, hence toInt. When the floor of two
        // applies on narrow screens, tiles end up narrower than posterWidth.
        val columns = ((contentWidth + MangoDimens.cardSpacing) /
            (MangoDimens.posterWidth + MangoDimens.cardSpacing))
            .toInt()
            .coerceAtLeast(2)
        // This spreads the leftover width across the columns. With the numbers above, (400 -
        // 2*12)/3 is about 125.3dp per tile, so the row exactly fills contentWidth.
        val tileWidth = (contentWidth - MangoDimens.cardSpacing * (columns - 1)) / columns

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = MangoDimens.navBarHeight + 24.dp)
        ) {
            Text(
                text = screenTitle,
                color = textPrimary,
                style = MaterialTheme.typography.headlineMedium,
                modifier = Modifier.padding(
                    horizontal = MangoDimens.screenPaddingHorizontal,
                    vertical = 4.dp
                )
            )
            Row(
                modifier = Modifier.padding(
                    horizontal = MangoDimens.screenPaddingHorizontal,
                    vertical = MangoDimens.rowSpacing / 2
                ),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Three pill-shaped chip placeholders with fixed widths. RoundedCornerShape(50) is
                // a percentage, which makes the ends fully round.
                listOf(78.dp, 118.dp, 76.dp).forEach { w ->
                    ShimmerBox(
                        Modifier
                            .width(w)
                            .height(30.dp),
                        RoundedCornerShape(50)
                    )
                }
            }
            repeat(rowCount) {
                Row(
                    modifier = Modifier.padding(
                        horizontal = MangoDimens.screenPaddingHorizontal,
                        vertical = MangoDimens.rowSpacing / 2
                    ),
                    horizontalArrangement = Arrangement.spacedBy(MangoDimens.cardSpacing)
                ) {
                    // Tile height is 1.5 times the width, a 2:3 poster ratio, so a 125.3dp tile is
                    // about 188dp tall.
                    repeat(columns) {
                        ShimmerBox(
                            Modifier
                                .width(tileWidth)
                                .height(tileWidth * 1.5f)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Accepts any size through the modifier. The shape defaults to the card corner radius, and callers
 * pass other shapes for the hero and the chips.
 */
@Composable
fun ShimmerBox(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(MangoDimens.cardCornerRadius)
) {
    val transition = rememberInfiniteTransition(label = "shimmer")
    // Alpha moves from 0.35 to 0.65 over 900ms and back again in Reverse mode, so one full pulse
    // takes 1800ms and never fully hides or saturates the box.
    val alpha by transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 0.65f,
        animationSpec = infiniteRepeatable(
            animation = tween(900),
            repeatMode = RepeatMode.Reverse
        ),
        label = "shimmerAlpha"
    )
    // Clipping comes before background so the translucent fill follows the given shape rather than
    // the box's rectangular bounds.
    Box(
        modifier = modifier
            .clip(shape)
            .background(mangoSurfaceHigh.copy(alpha = alpha))
    )
}
