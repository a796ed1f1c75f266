/*
 * Wraps content in MaterialTheme with one fixed dark colour scheme and the app's typography. There
 * is no light scheme and no dynamic colour.
 */
package com.dallevan.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not listed keep darkColorScheme's defaults.
 */
private val MangoColorScheme = darkColorScheme(
    primary = arcAccent,
    onPrimary = textPrimary,
    secondary = arcCyan,
    background = mangoBackground,
    onBackground = textPrimary,
    surface = mangoSurface,
    onSurface = textPrimary,
    surfaceVariant = mangoSurfaceHigh,
    onSurfaceVariant = textSecondary,
    error = errorCoral,
)

/** The app's Material theme: the palette of Color.kt and [MangoTypography]. */
@Composable
fun MangoTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = MangoColorScheme, typography = MangoTypography, content = content)
}
