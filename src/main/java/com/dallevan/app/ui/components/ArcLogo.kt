/*
 * Draws the app's word mark as one Text. The first word is a span painted with the gradient brush
 * and the rest takes textPrimary, both at the given size in the heaviest weight.
 */
package com.dallevan.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import com.dallevan.app.ui.theme.arcBrandGradient
import com.dallevan.app.ui.theme.textPrimary

/** The "Arc TV" word mark: "Arc" in the brand gradient. */
@Composable
fun ArcLogo(fontSize: TextUnit, modifier: Modifier = Modifier) {
    Text(
        text = buildAnnotatedString {
            withStyle(SpanStyle(brush = arcBrandGradient)) { append("Arc") }
            append(" TV")
        },
        modifier = modifier,
        color = textPrimary,
        fontSize = fontSize,
        fontWeight = FontWeight.Black,
    )
}
