/*
 * Top-level colour constants, read directly by composables and by the Material colour scheme in
 * Theme.kt.
 */
package com.dallevan.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// Dark palette shared by every screen; one lower-case name per role.
val mangoBackground = Color(0xFF0B0D12)
val mangoBackgroundElevated = Color(0xFF12151C)
val mangoSurface = Color(0xFF1A1E27)
val mangoSurfaceHigh = Color(0xFF262B36)

val textPrimary = Color(0xFFF5F6F8)
val textSecondary = Color(0xFFB4BAC6)
val textTertiary = Color(0xFF7E8696)

val arcAccent = Color(0xFFE4631B)
val arcCyan = Color(0xFF3DD6F5)
val arcWarn = Color(0xFFFFC247)
val mangoTeal = Color(0xFF2EC4B6)
val mangoAzure = Color(0xFF3A86FF)
val errorCoral = Color(0xFFFF6B6B)
val watchedGreen = Color(0xFF3DDC84)

/**
 * Follows arcAccent, so changing the accent also changes the progress fill and the gradient below,
 * which runs from arcAccent to arcWarn.
 */
val progressFill = arcAccent
val progressTrack = Color(0x66FFFFFF)
val focusBorder = Color(0xFFFFFFFF)
val dividerSubtle = Color(0x1FFFFFFF)

val arcBrandGradient: Brush = Brush.linearGradient(listOf(arcAccent, arcWarn))
