package com.dallevan.app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dallevan.app.ui.theme.ArcAccent
import com.dallevan.app.ui.theme.MangoBackground
import com.dallevan.app.ui.theme.MangoSurfaceHigh
import com.dallevan.app.ui.theme.TextPrimary
import com.dallevan.app.ui.theme.TextSecondary

@Composable
fun FilterPill(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    nextFocusRequester: FocusRequester? = null,
    previousFocusRequester: FocusRequester? = null
) {
    // Set only by the surface's focus callback. It drives text colour and weight, and remember
    // keeps it across recompositions.
    val isFocused = remember { mutableStateOf(false) }
    val backgroundColor = if (selected) ArcAccent else MangoSurfaceHigh
    // Selection wins over focus: a selected pill keeps background-coloured text on its accent fill
    // even while focused.
    val textColor = when {
        selected -> MangoBackground
        isFocused.value -> TextPrimary
        else -> TextSecondary
    }
    TvFocusSurface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(50),
        containerColor = backgroundColor,
        focusRequester = focusRequester,
        nextFocusRequester = nextFocusRequester,
        previousFocusRequester = previousFocusRequester,
        onFocusChanged = { isFocused.value = it }
    ) {
        // Kept to one line and clipped with no ellipsis, so a label wider than the pill is cut at
        // its edge. Bold marks focus or selection.
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 11.dp, vertical = 6.dp),
            style = MaterialTheme.typography.labelSmall,
            color = textColor,
            maxLines = 1,
            overflow = TextOverflow.Clip,
            softWrap = false,
            fontWeight = if (isFocused.value || selected) FontWeight.Bold else FontWeight.Medium
        )
    }
}
