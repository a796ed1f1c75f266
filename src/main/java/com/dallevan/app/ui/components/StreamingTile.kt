/*
 * Draws a tappable card for one streaming service, sized from a given width with the
 * continue-watching card's aspect ratio, followed by the title on one line below it. The content
 * id, with its prefix removed, selects both a styling entry from BRANDS and a logo from
 * STREAMING_LOGOS; either one may be missing, and fallbacks then apply. A single press value,
 * animated between 0 and 1, drives both the glow alpha and the upward lift. cssLinearGradient
 * builds the brand wash and the glass streak, and drawGlass paints the sheen over the tile.
 */
package com.dallevan.app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import com.dallevan.app.data.model.Content
import com.dallevan.app.ui.home.STREAMING_LOGOS
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.textSecondary
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.sin

/*
 * A tile for each streaming service: the brand's background (optionally a
 * gradient wash), the service logo centered, a glass sheen on top and a soft
 * glow beneath that brightens and lifts the tile while it is pressed.
 */

// Per-service styling, keyed by the content id without its "streaming:" prefix.
private val BRANDS: Map<String, Brand> = mapOf(
    "netflix" to Brand(rgb(0x000000), glow = Color(0xE5, 0x09, 0x14), rest = 0.55f, hover = 0.12f),
    "disney" to Brand(rgb(0x003F4F), gradientAngle = 175f, gradient = listOf(
        0.0f to rgb(0x011828), 0.35f to rgb(0x002F3D), 0.7f to rgb(0x015E70),
        0.88f to rgb(0x0098A5), 1.0f to rgb(0x2BBCC1),
    ), glow = Color(0x1E, 0xBE, 0xC8), rest = 0.55f, hover = 0.14f),
    "prime" to Brand(rgb(0x1D2547), gradientAngle = 80f, gradient = listOf(
        0.0f to rgb(0x141721), 0.3f to rgb(0x1D2547), 0.52f to rgb(0x294071),
        0.8f to rgb(0x346B9F), 1.0f to rgb(0x4089C0),
    ), tint = LogoTint.White, glow = Color(0x40, 0x89, 0xC0), rest = 0.60f, hover = 0.24f),
    "max" to Brand(rgb(0xFFFFFF), glow = Color(0x8C, 0x5A, 0xFF), rest = 0.50f, hover = 0.26f),
    "apple" to Brand(rgb(0x000000), glow = Color(0xBE, 0xBE, 0xCD), rest = 0.40f, hover = 0.16f),
    "paramount" to Brand(rgb(0x0064FF), tint = LogoTint.White, glow = Color(0x00, 0x64, 0xFF), rest = 0.60f, hover = 0.28f),
    "hulu" to Brand(rgb(0x1CE783), tint = LogoTint.White, glow = Color(0x1C, 0xE7, 0x83), rest = 0.50f, hover = 0.12f),
    "peacock" to Brand(rgb(0x000000), glow = Color(0xFF, 0xBE, 0x28), rest = 0.40f, hover = 0.12f),
    "crunchyroll" to Brand(rgb(0xF47521), tint = LogoTint.White, glow = Color(0xF4, 0x75, 0x21), rest = 0.60f, hover = 0.16f),
    "skyshowtime" to Brand(rgb(0x4A38E6), gradientAngle = 135f, gradient = listOf(
        0.0f to rgb(0x6A3DF0), 1.0f to rgb(0x2B2FE0),
    ), glow = Color(0x6A, 0x3D, 0xF0), rest = 0.60f, hover = 0.30f),
    "britbox" to Brand(rgb(0x0D273D), glow = Color(0x78, 0xBE, 0xEB), rest = 0.50f, hover = 0.16f),
    "itvx" to Brand(rgb(0xDFEB55), tint = LogoTint.Black, glow = Color(0xDF, 0xEB, 0x55), rest = 0.50f, hover = 0.12f),
    "iplayer" to Brand(rgb(0x000000), glow = Color(0xFF, 0x46, 0x96), rest = 0.50f, hover = 0.16f),
    "sky" to Brand(rgb(0xFFFFFF), glow = Color(0xA0, 0x5A, 0xFF), rest = 0.50f, hover = 0.24f),
    "discovery" to Brand(rgb(0x000000), glow = Color(0xFF, 0x96, 0x3C), rest = 0.50f, hover = 0.14f),
    "shudder" to Brand(rgb(0x000000), glow = Color(0xDC, 0x14, 0x1E), rest = 0.55f, hover = 0.12f),
    "channel4" to Brand(rgb(0x000000), glow = Color(0xAA, 0xFF, 0x8C), rest = 0.45f, hover = 0.10f),
)

// Opaque color from a 0xRRGGBB value.
private fun rgb(hex: Long): Color = Color(hex or 0xFF000000L)

// Linear gradient with CSS `linear-gradient(<angle>deg, ...)` semantics: the
// gradient line passes through the center and spans the box's projection.
private fun cssLinearGradient(angleDeg: Float, stops: List<Pair<Float, Color>>, size: Size): Brush {
    // Angle 0 points up, since dy is -cos, and the angle turns clockwise. For a 200x100 box at
    // 135°, dx = dy ≈ 0.707 and len ≈ 141.4 + 70.7 = 212.1. The line then runs from (25, -25) to
    // (175, 125) through the center (100, 50), so both far corners land exactly on the end stops.
    val rad = Math.toRadians(angleDeg.toDouble())
    val dx = sin(rad).toFloat()
    val dy = (-cos(rad)).toFloat()
    val len = abs(size.width * dx) + abs(size.height * dy)
    val center = Offset(size.width / 2f, size.height / 2f)
    val halfX = dx * len / 2f
    val halfY = dy * len / 2f
    val start = Offset(center.x - halfX, center.y - halfY)
    val end = Offset(center.x + halfX, center.y + halfY)
    return Brush.linearGradient(*stops.toTypedArray(), start = start, end = end)
}

// Glass sheen: a top-left highlight, a diagonal streak, a light-to-dark shade
// and a 1dp rim that is brightest at the top.
private fun DrawScope.drawGlass(corner: Float) {
    // The four layers stack in drawing order: highlight, streak, shade, then rim.
    val white = Color.White
    val highlightX = size.width * 0.18f
    // The radius is the distance from the highlight center to the bottom-right corner, the
    // farthest point, so the gradient covers the whole box; it is fully transparent beyond 55% of
    // that distance.
    val highlightRadius = hypot(size.width - highlightX, size.height)
    drawRect(
        brush = Brush.radialGradient(
            0f to white.copy(alpha = 0.26f),
            0.55f to white.copy(alpha = 0f),
            1f to white.copy(alpha = 0f),
            center = Offset(highlightX, 0f),
            radius = highlightRadius,
        ),
    )
    // At 115° the streak runs from upper left to lower right, visible only between 32% and 56% of
    // the line and peaking at 10% white at 44%.
    drawRect(
        brush = cssLinearGradient(
            115f,
            listOf(
                0f to white.copy(alpha = 0f),
                0.32f to white.copy(alpha = 0f),
                0.44f to white.copy(alpha = 0.1f),
                0.56f to white.copy(alpha = 0f),
                1f to white.copy(alpha = 0f),
            ),
            size,
        ),
    )
    // The shade starts at 6% white at the top and ends at 14% black at the bottom.
    drawRect(
        brush = Brush.verticalGradient(
            listOf(white.copy(alpha = 0.06f), Color.Black.copy(alpha = 0.14f)),
        ),
    )
    // A stroke is centered on its path. Insetting by half the width and shrinking the size by a
    // full width keeps the 1dp rim inside the bounds, so the later clip does not cut it.
    val strokeWidth = 1.dp.toPx()
    drawRoundRect(
        brush = Brush.verticalGradient(
            0f to white.copy(alpha = 0.45f),
            0.25f to white.copy(alpha = 0.08f),
            1f to white.copy(alpha = 0.08f),
        ),
        topLeft = Offset(strokeWidth / 2f, strokeWidth / 2f),
        size = Size(size.width - strokeWidth, size.height - strokeWidth),
        cornerRadius = CornerRadius(corner, corner),
        style = Stroke(width = strokeWidth),
    )
}

@Composable
fun StreamingTile(
    content: Content,
    width: Dp,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // removePrefix leaves an id without the prefix unchanged. An unknown key then yields a null
    // brand, a black background and a white fallback glow, and a null logo makes the tile show the
    // title text instead.
    val brandKey = content.id.removePrefix("streaming:")
    val brand = BRANDS[brandKey]
    val logo = STREAMING_LOGOS[brandKey]
    // No ripple is used (indication is null), so this source is the only press feedback: it feeds
    // the animated press value.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val press by animateFloatAsState(
        targetValue = if (pressed) 1f else 0f,
        animationSpec = tween(160),
        label = "tilePress",
    )
    // The ratio is dimensionless, so the height keeps the continue-watching card's proportions at
    // any width.
    val height = MangoDimens.continueWatchingHeight / MangoDimens.continueWatchingWidth * width
    val corner = 14.dp
    val r = RoundedCornerShape(corner)
    val glowColor = brand?.glow ?: Color.White.copy(alpha = 0.25f)
    // This is a linear blend from rest at press 0 to hover at press 1. For the first entry, 0.55 →
    // 0.12, so at press 0.5 the alpha is 0.55 - 0.43 × 0.5 = 0.335. Without a brand, the alpha
    // runs from 0.12 to 0.25.
    val glowAlpha = if (brand != null) {
        brand.rest + (brand.hover - brand.rest) * press
    } else {
        0.12f + press * 0.13f
    }

    Column(modifier = modifier.width(width)) {
        // Modifier order matters here. The glow is drawn first and outside the clip, so it can
        // spill past the rounded edge and stays put. drawWithContent shifts everything after it
        // (clip, background, children), so only the tile itself lifts. clickable comes after the
        // clip.
        Box(
            modifier = Modifier
                .width(width)
                .height(height)
                .drawBehind {
                    // Flattened radial glow just above the tile's bottom edge,
                    // fading out with a gaussian falloff.
                    val glowCenter = Offset(size.width / 2f, size.height - 4.dp.toPx())
                    val glowRadius = size.width * 0.62f
                    // The alpha is scaled by 1.1 and capped at 1, so for example 0.55 becomes a
                    // peak of 0.605.
                    val peak = (1.1f * glowAlpha).coerceIn(0f, 1f)
                    val stops = Array(9) { i ->
                        val t = i / 8f
                        // Stops run at t = 0, 0.125, … 1, with alpha = peak × e^(-4t²). At t = 0.5
                        // this is about 0.37 × peak. The last stop is forced to 0 because e^-4 ≈
                        // 0.018 would otherwise leave a visible hard edge.
                        t to glowColor.copy(alpha = if (i == 8) 0f else exp(-4f * t * t) * peak)
                    }
                    // Squashing only vertically around the center turns the circle into an ellipse
                    // whose height is 42% of its width.
                    scale(scaleX = 1f, scaleY = 0.42f, pivot = glowCenter) {
                        drawCircle(
                            brush = Brush.radialGradient(*stops, center = glowCenter, radius = glowRadius),
                            radius = glowRadius,
                            center = glowCenter,
                        )
                    }
                }
                .drawWithContent {
                    // At a full press, the tile moves 6dp upward; it returns to place as the press
                    // eases back to 0.
                    val lift = -6.dp.toPx() * press
                    translate(top = lift) { this@drawWithContent.drawContent() }
                }
                .clip(r)
                .background(brand?.bg ?: Color.Black)
                .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .drawBehind {
                        // Checking gradientAngle for null also smart-casts brand to non-null for
                        // the next line. A brand without an angle or without stops keeps just its
                        // plain background.
                        if (brand?.gradientAngle != null && brand.gradient.isNotEmpty()) {
                            drawRect(brush = cssLinearGradient(brand.gradientAngle, brand.gradient, size))
                        }
                        // The sheen is drawn after the gradient so it sits on top. The logo or
                        // text is a later child of the same Box and therefore draws above both.
                        drawGlass(corner.toPx())
                    },
            )
            if (logo != null) {
                // A null brand and a brand with no tint both leave the logo in its own colors.
                val cf = when (brand?.tint) {
                    LogoTint.White -> ColorFilter.tint(Color.White)
                    LogoTint.Black -> ColorFilter.tint(Color.Black)
                    null -> null
                }

                // The padding leaves the logo 64% of the tile width and 72% of its height.
                // ContentScale.Fit keeps its aspect ratio inside that area.
                Image(
                    painter = painterResource(logo),
                    contentDescription = content.title,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = width * 0.18f, vertical = height * 0.14f),
                    contentScale = ContentScale.Fit,
                    colorFilter = cf,
                )
            } else {
                // The font size follows the width: a 160dp tile gives 17.6sp. The text is limited
                // to two lines and ellipsized beyond that.
                Text(
                    text = content.title,
                    color = Color.White,
                    fontSize = (width.value * 0.11f).sp,
                    fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    modifier = Modifier.align(Alignment.Center).padding(horizontal = 10.dp),
                )
            }
        }
        // The 10dp gap also leaves room for the 6dp lift and the glow, which extend beyond the
        // tile's measured bounds without taking layout space.
        Spacer(Modifier.height(10.dp))
        // Title always sits below the tile.
        Text(
            text = content.title,
            color = textSecondary,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
