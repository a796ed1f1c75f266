/*
 * Shows a titled, horizontally scrolling row of cast members, each as a circular avatar with the
 * member's name and, when present, role beneath it. CastRow chooses sizes and spacing from the
 * compact flag and passes them to CastCard for each entry in the list. CastCard shows the member's
 * photo, or a person icon when there is no photo URL. An optional callback takes over Up key
 * presses on the row so the caller decides where focus goes. Nothing is drawn for an empty list.
 */
package com.dallevan.app.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.dallevan.app.data.model.CastMember
import com.dallevan.app.ui.components.TvFocusSurface
import com.dallevan.app.ui.components.rememberOpaqueImageRequest
import com.dallevan.app.ui.theme.mangoSurfaceHigh
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary
import com.dallevan.app.ui.theme.textTertiary
import com.dallevan.app.ui.theme.MangoDimens

/**
 * Avatar diameter in the normal layout; compact mode uses 56.dp instead.
 */
private val AvatarSize = 84.dp
/**
 * Card width is 16.dp wider than the avatar so the name and role text below it have room, in both
 * modes (100 vs 84, 76 vs 56).
 */
private val CastItemWidth = 100.dp

@Composable
fun CastRow(
    cast: List<CastMember>,
    modifier: Modifier = Modifier,
    onNavigateUpPastRow: (() -> Unit)? = null,
    compact: Boolean = false,
) {
    // Returning before the Column means an empty list also hides the "Cast" heading and takes no
    // space.
    if (cast.isEmpty()) return

    // Compact mode shrinks the avatar from 84.dp to 56.dp and the card from 100.dp to 76.dp.
    val avatarSize = if (compact) 56.dp else AvatarSize
    val itemWidth = if (compact) 76.dp else CastItemWidth

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            "Cast",
            modifier = Modifier.padding(
                start = MangoDimens.screenPaddingHorizontal,
                bottom = if (compact) 6.dp else 12.dp,
            ),
            style = if (compact) MaterialTheme.typography.titleLarge else MaterialTheme.typography.headlineSmall,
            color = textPrimary,
        )
        // Up presses are consumed here; the callback fires on key down to move focus above the row
        val listModifier = if (onNavigateUpPastRow != null) {
            // The preview phase sees the key event before the focused card does, so the row can
            // take Up presses ahead of its children.
            Modifier.onPreviewKeyEvent { event ->
                if (event.key == Key.DirectionUp) {
                    // Acting only on KeyDown keeps a single press from calling the callback twice.
                    // The matching KeyUp still returns true, so no other handler receives half of
                    // the press.
                    if (event.type == KeyEventType.KeyDown) onNavigateUpPastRow()
                    true
                } else {
                    // All other keys pass through, so Left and Right still move between cards.
                    false
                }
            }
        } else {
            // With no callback, Up presses are left to the default focus handling.
            Modifier
        }
        // Only the start gets content padding, which lines the first avatar up with the heading
        // since both use the same horizontal screen padding.
        LazyRow(
            modifier = listModifier,
            contentPadding = PaddingValues(start = MangoDimens.screenPaddingHorizontal),
            horizontalArrangement = Arrangement.spacedBy(if (compact) 14.dp else 20.dp),
        ) {
            // Keys are member names with their roles, so one person credited for two roles keeps
            // two keys; a lazy list rejects duplicate keys.
            items(cast.size, key = { index -> cast[index].name to cast[index].role }) { index ->
                CastCard(
                    member = cast[index],
                    avatarSize = avatarSize,
                    itemWidth = itemWidth,
                    compact = compact,
                )
            }
        }
    }
}

@Composable
private fun CastCard(
    member: CastMember,
    avatarSize: Dp = AvatarSize,
    itemWidth: Dp = CastItemWidth,
    compact: Boolean = false,
) {
    Column(
        modifier = Modifier.width(itemWidth),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TvFocusSurface(
            onClick = {},
            modifier = Modifier.size(avatarSize),
            shape = CircleShape,
            unfocusedColor = mangoSurfaceHigh,
        ) {
            if (member.photoUrl != null) {
                // Crop fills the whole avatar with a photo of any aspect ratio, trimming the
                // overflow, and the member's name serves as the accessibility label.
                AsyncImage(
                    model = rememberOpaqueImageRequest(member.photoUrl),
                    contentDescription = member.name,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                // The icon is decorative, so it has no description. Inset padding sets the glyph
                // size: 84 - 2×20 = 44.dp normally, and 56 - 2×14 = 28.dp in compact mode.
                Icon(
                    Icons.Filled.Person,
                    contentDescription = null,
                    tint = textTertiary,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(if (compact) 14.dp else 20.dp),
                )
            }
        }
        Spacer(Modifier.height(if (compact) 6.dp else 10.dp))
        // One line with an ellipsis keeps a long name from wrapping past the fixed card width.
        Text(
            member.name,
            style = if (compact) MaterialTheme.typography.labelMedium else MaterialTheme.typography.labelLarge,
            color = textPrimary,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.fillMaxWidth(),
        )
        // The role line is added only when a role is set, so cards without one are one line
        // shorter.
        member.role?.let {
            Text(
                it,
                style = MaterialTheme.typography.labelSmall,
                color = textSecondary,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
