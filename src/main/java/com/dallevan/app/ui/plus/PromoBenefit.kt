/*
 * Bundles the icon, heading and explanatory text for one promotional benefit.
 */
package com.dallevan.app.ui.plus

import androidx.compose.ui.graphics.vector.ImageVector

data class PromoBenefit(val icon: ImageVector, val title: String, val detail: String)
