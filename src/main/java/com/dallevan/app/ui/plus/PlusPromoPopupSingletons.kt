/*
 * Holds one shared composable lambda that draws an underlined, secondary-coloured label for
 * declining the promo again.
 */
package com.dallevan.app.ui.plus

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.dallevan.app.ui.theme.textSecondary

/**
 * It is typed as a BoxScope extension so it can be passed straight in as Box content, and as a
 * top-level value the same lambda is reused.
 */
internal val dontShowAgainLabel: @Composable BoxScope.() -> Unit = {
    Text(text = "Don't show me again", modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp), color = textSecondary, style = MaterialTheme.typography.labelMedium, textDecoration = TextDecoration.Underline)
}
