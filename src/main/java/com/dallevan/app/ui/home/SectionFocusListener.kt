/*
 * Records the section that last received focus, and the id of the focused item within it, into two
 * shared states.
 */
package com.dallevan.app.ui.home

import androidx.compose.runtime.MutableState
import com.dallevan.app.data.model.HomeSection

internal class SectionFocusListener(
    private val section: HomeSection,
    private val lastFocusedSectionId: MutableState<String?>,
    private val lastFocusedContentId: MutableState<String?>,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        lastFocusedSectionId.value = section.id
        // An index outside the section's items stores null instead of throwing.
        lastFocusedContentId.value = section.items.getOrNull(index)?.id
    }
}
