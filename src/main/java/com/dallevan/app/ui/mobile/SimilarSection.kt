/*
 * Lists related titles in a horizontal lazy row under a heading. Each title is drawn by
 * SimilarItem with the shared open callback.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.dallevan.app.data.model.Content
import com.dallevan.app.ui.theme.MangoDimens

@Composable
internal fun SimilarSection(pad: Dp, similar: List<Content>, onOpenSimilar: (Content) -> Unit) {
    SectionTitle("You may also like")
    LazyRow(
        contentPadding = PaddingValues(horizontal = pad),
        horizontalArrangement = Arrangement.spacedBy(MangoDimens.cardSpacing),
    ) {
        // Keys join providerId and id, so the same id from two providers stays distinct. A
        // repeated pair would break the lazy row's rule that keys are unique.
        items(
            similar,
            key = { s -> "${s.providerId}:${s.id}" },
        ) { s -> SimilarItem(s, onOpenSimilar) }
    }
}
