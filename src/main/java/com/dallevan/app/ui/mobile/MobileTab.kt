/*
 * Value type that pairs a tab's label and icon with its route.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.ui.graphics.vector.ImageVector

data class MobileTab(
    val label: String,
    val route: String,
    val icon: ImageVector,
)
