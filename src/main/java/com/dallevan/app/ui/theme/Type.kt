/*
 * Defines the app's Material 3 type scale, with every style on the platform sans-serif family.
 * Weight and size step down from the heavy display styles, which use negative letter spacing, to
 * the label styles, which use positive spacing. Styles not set here, such as titleSmall or
 * bodySmall, keep the Typography constructor's defaults.
 */
package com.dallevan.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Platform sans-serif family. Add custom fonts under res/font/ and register them here
// for a specific brand family.
private val MangoFontFamily = FontFamily.SansSerif

/**
 * Each style that sets a line height puts it 6 sp above the font size, for example 24 sp text on
 * 30 sp lines, except bodyLarge, which gets 8 sp (17 on 25). bodyLarge at 17 sp is larger than
 * titleMedium at 16 sp. All three label styles leave line height unspecified.
 */
val MangoTypography = Typography(
    // Hero / display
    displayLarge = TextStyle(
        fontFamily = MangoFontFamily,
        fontWeight = FontWeight.Black,
        fontSize = 54.sp,
        lineHeight = 60.sp,
        letterSpacing = (-0.5).sp,
    ),
    displayMedium = TextStyle(
        fontFamily = MangoFontFamily,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 40.sp,
        lineHeight = 46.sp,
        letterSpacing = (-0.25).sp,
    ),
    headlineLarge = TextStyle(
        fontFamily = MangoFontFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 24.sp,
        lineHeight = 30.sp,
    ),
    headlineSmall = TextStyle(
        fontFamily = MangoFontFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 20.sp,
        lineHeight = 26.sp,
    ),
    // Titles
    titleLarge = TextStyle(
        fontFamily = MangoFontFamily,
        fontWeight = FontWeight.SemiBold,
        fontSize = 18.sp,
        lineHeight = 24.sp,
    ),
    titleMedium = TextStyle(
        fontFamily = MangoFontFamily,
        fontWeight = FontWeight.SemiBold,
        fontSize = 16.sp,
        lineHeight = 22.sp,
    ),
    // Body
    bodyLarge = TextStyle(
        fontFamily = MangoFontFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 17.sp,
        lineHeight = 25.sp,
        letterSpacing = 0.15.sp,
    ),
    bodyMedium = TextStyle(
        fontFamily = MangoFontFamily,
        fontWeight = FontWeight.Medium,
        fontSize = 15.sp,
        lineHeight = 21.sp,
    ),
    // Labels
    labelLarge = TextStyle(
        fontFamily = MangoFontFamily,
        fontWeight = FontWeight.SemiBold,
        fontSize = 15.sp,
        letterSpacing = 0.3.sp,
    ),
    labelMedium = TextStyle(
        fontFamily = MangoFontFamily,
        fontWeight = FontWeight.Medium,
        fontSize = 13.sp,
        letterSpacing = 0.2.sp,
    ),
    labelSmall = TextStyle(
        fontFamily = MangoFontFamily,
        fontWeight = FontWeight.Medium,
        fontSize = 12.sp,
        letterSpacing = 0.5.sp,
    ),
)
