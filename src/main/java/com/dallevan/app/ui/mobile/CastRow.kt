package com.dallevan.app.ui.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dallevan.app.data.model.Content

/**
 * Lazy list keys must be unique within the row, so no two cast entries may share the same name
 * and role.
 */
@Composable
internal fun CastRow(pad: Dp, content: Content) {
    SectionTitle("Cast")
    val cast = content.cast
    LazyRow(
        contentPadding = PaddingValues(horizontal = pad),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        items(
            cast,
            key = { c -> c.name to c.role },
        ) { c -> MobileCastCard(c) }
    }
}
