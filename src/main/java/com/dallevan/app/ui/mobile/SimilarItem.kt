/*
 * Shows one similar title as a poster whose click opens that title.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dallevan.app.data.model.Content

@Composable
internal fun LazyItemScope.SimilarItem(s: Content, onOpenSimilar: (Content) -> Unit) {
    // Keyed on both inputs, the click object is reused across recompositions until either input
    // changes.
    val onClick = remember(onOpenSimilar, s) { OpenSimilarClick(onOpenSimilar, s) }
    MobilePoster(s, onClick)
}
