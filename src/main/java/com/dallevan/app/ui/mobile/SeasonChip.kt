/*
 * Draws one tappable pill labelled with a season's number. Tapping it writes the chip's index into
 * the shared picked state. The chip compares its own index with selected to choose inverted
 * colours and bold text.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dallevan.app.data.model.Content
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.textPrimary

@Composable
internal fun SeasonChip(selected: Int, picked: MutableState<Int?>, content: Content, index: Int) {
    val isSelected = index == selected
    // Unselected chips use a faint translucent white pill
    val chipModifier = Modifier
        .height(36.dp)
        .clip(RoundedCornerShape(50))
        .background(
            if (isSelected) textPrimary
            else Color(0x1FFFFFFF),
        )
    // Because clickable comes before padding, the padded area is tappable too. Because it comes
    // after clip, the ripple stays inside the rounded pill.
    val modifier = chipModifier
        .clickable { picked.value = index }
        .padding(horizontal = 16.dp)
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // index must be a valid position in content.seasons, or the lookup throws. The label shows
        // seasonNumber rather than index, so the chip at index 0 reads "Season 1" when that
        // season's number is 1.
        Text(
            text = "Season ${content.seasons[index].seasonNumber}",
            color = if (isSelected) mangoBackground else textPrimary,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
