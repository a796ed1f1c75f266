/*
 * Defines the app's standard button: a leading icon, a one-line label and an optional trailing
 * icon, laid out in a row inside TvFocusSurface. The surface gets the click, sound, shape, focus
 * scale and the D-pad neighbour requesters. The style enum picks the unfocused fill and border,
 * and compact shrinks the minimum height and padding.
 */
package com.dallevan.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.textPrimary

/** FILLED: the accent colour, for the main action. GLASS: a translucent surface, for the others. */
enum class MangoButtonStyle { FILLED, GLASS }

/**
 * Each requester defaults to null, which is passed straight to the surface for that direction;
 * compact uses a 40 dp minimum height instead of MangoDimens.touchTarget.
 */
@Composable
fun MangoButton(
    label: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: MangoButtonStyle = MangoButtonStyle.FILLED,
    focusRequester: FocusRequester? = null,
    downFocusRequester: FocusRequester? = null,
    leftFocusRequester: FocusRequester? = null,
    rightFocusRequester: FocusRequester? = null,
    compact: Boolean = false,
    contentColor: Color = textPrimary,
    clickSound: ClickSound = ClickSound.DEFAULT,
    trailingIcon: ImageVector? = null,
) {
    val shape = RoundedCornerShape(MangoDimens.buttonCornerRadius)
    // FILLED is accent when unfocused with a solid white focus border; GLASS is 12% white with a
    // 30% white border that stays when unfocused.
    TvFocusSurface(
        onClick = onClick,
        modifier = modifier.heightIn(min = if (compact) 40.dp else MangoDimens.touchTarget),
        sound = clickSound,
        shape = shape,
        focusScale = 1.04f,
        unfocusedColor = if (style == MangoButtonStyle.FILLED) arcAccent else Color.White.copy(alpha = 0.12f),
        focusRequester = focusRequester,
        focusDown = downFocusRequester,
        focusLeft = leftFocusRequester,
        focusRight = rightFocusRequester,
        keepBorderWhenUnfocused = style == MangoButtonStyle.GLASS,
        focusBorderColor = if (style == MangoButtonStyle.GLASS) Color.White.copy(alpha = 0.3f) else Color.White,
    ) {
        // Compact padding is 14 by 8 dp against 20 by 12 dp, and the row is centred in the
        // surface.
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = if (compact) 14.dp else 20.dp, vertical = if (compact) 8.dp else 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, contentDescription = null, tint = contentColor, modifier = Modifier.size(20.dp))
            // With a trailing icon the label fills the remaining width, so a long label ellipsizes
            // instead of pushing the trailing icon out; without one it keeps its own width.
            Text(
                text = label,
                color = contentColor,
                style = MaterialTheme.typography.labelLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = if (trailingIcon != null) Modifier.weight(1f) else Modifier,
            )
            if (trailingIcon != null) {
                Icon(trailingIcon, contentDescription = null, tint = contentColor, modifier = Modifier.size(20.dp))
            }
        }
    }
}
