/*
 * Draws the hero image at the top of the detail page, cropped to a fixed aspect ratio and fading
 * into the page background over its lower half.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale

import coil.compose.AsyncImage

import com.dallevan.app.data.model.Content
import com.dallevan.app.ui.components.rememberOpaqueImageRequest
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.mangoSurfaceHigh

@Composable
internal fun MobileDetailContentBackdrop(
    compact: Boolean,
    content: Content,
) {
    // Compact screens use a ratio of 1.6 and wider ones use 7:3, about 2.33. A compact frame 360
    // wide is therefore 225 tall.
    Box(
        Modifier
            .fillMaxWidth()
            .aspectRatio(if (compact) 1.6f else 7f / 3f),
        contentAlignment = Alignment.TopStart,
    ) {
        // Shows the backdrop, or the poster when backdropUrl is null. The surface colour shows
        // wherever the image does not cover the frame.
        AsyncImage(
            model = rememberOpaqueImageRequest(
                content.backdropUrl ?: content.posterUrl,
            ),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .background(mangoSurfaceHigh),
            contentScale = ContentScale.Crop,
        )
        // The overlay stays clear down to the midpoint, then blends to the page background at the
        // bottom edge, so the image runs into the content below it.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0.5f to Color.Transparent,
                        1f to mangoBackground,
                    ),
                ),
        )
    }
}
