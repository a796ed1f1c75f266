/*
 * Draws a pill-shaped filter chip for TV focus navigation. It wraps a single-line label in
 * TvFocusSurface and picks its colors from selection first, then from focus state that the
 * surface's callback keeps up to date.
 */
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
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.mangoSurfaceHigh
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary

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
    // Set only by the onFocusChanged callback below; because it is remembered state, each focus
    // change recomposes the pill and updates the text color and weight.
    val isFocused = remember { mutableStateOf(false) }
    val backgroundColor = if (selected) arcAccent else mangoSurfaceHigh
    // Selection takes precedence, so a selected pill keeps mangoBackground text even while
    // focused.
    val textColor = when {
        selected -> mangoBackground
        isFocused.value -> textPrimary
        else -> textSecondary
    }
    // A 50 percent corner radius makes both ends fully round; the next and previous requesters go
    // in as focusRight and focusLeft, so pills in a row can be chained.
    TvFocusSurface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(50),
        unfocusedColor = backgroundColor,
        focusRequester = focusRequester,
        focusRight = nextFocusRequester,
        focusLeft = previousFocusRequester,
        onFocusChanged = { isFocused.value = it }
    ) {
        // With one line, no soft wrap and Clip overflow, a long label is cut off at the edge
        // rather than making the pill taller.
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
