/*
 * Clears both remembered focus IDs, for section and content, when the hero region has focus, and
 * leaves them unchanged otherwise.
 */
package com.dallevan.app.ui.home

import androidx.compose.runtime.MutableState

private suspend fun resetLastFocusWhenHeroFocused(
    heroRegionFocused: MutableState<Boolean>,
    lastFocusedSectionId: MutableState<String?>,
    lastFocusedContentId: MutableState<String?>,
) {
    if (heroRegionFocused.value) {
        lastFocusedSectionId.value = null
        lastFocusedContentId.value = null
    }
}
