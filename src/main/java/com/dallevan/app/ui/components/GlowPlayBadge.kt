/*
 * Draws a round accent-coloured play button with an accent shadow, inside a square box that can be
 * larger than the circle so the glow has room around it.
 */
package com.dallevan.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.textPrimary

/** A round accent play badge of [badgeSize] with a soft glow, centred in [containerSize]. */
@Composable
fun GlowPlayBadge(badgeSize: Dp, containerSize: Dp, iconSize: Dp) {
    Box(Modifier.size(containerSize), contentAlignment = Alignment.Center) {
        // Shadow comes before background, so the circle is filled over its own glow, and both use
        // CircleShape so the glow follows the round edge.
        Box(
            Modifier
                .size(badgeSize)
                .shadow(8.dp, CircleShape, ambientColor = arcAccent, spotColor = arcAccent)
                .background(arcAccent, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // No content description, so the icon is decorative for accessibility.
            Icon(Icons.Filled.PlayArrow, contentDescription = null, tint = textPrimary, modifier = Modifier.size(iconSize))
        }
    }
}
