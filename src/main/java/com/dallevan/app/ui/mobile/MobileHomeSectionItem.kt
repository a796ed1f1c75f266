/*
 * Shows one home section, chosen by index from a list, as an item of a lazy list. Each instance
 * holds the section list and two callbacks for content. The lazy list calls the instance with its
 * scope and an index, and invoke looks up the section and passes it with both callbacks to
 * mobileHomeRowContent, which builds the items of the row.
 */
package com.dallevan.app.ui.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dallevan.app.data.model.Content
import com.dallevan.app.data.model.HomeSection
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.textPrimary

/**
 * One home section on the phone layout: a single-line title followed by a
 * horizontal row built from the section's content.
 */
class MobileHomeSectionItem(
    private val items: List<HomeSection>,
    private val onResume: (Content) -> Unit,
    private val onOpen: (Content) -> Unit
) {
    /**
     * The operator form lets the lazy list call an instance like a function. It passes the item
     * scope and the index of the item.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int, ) {
        // This throws when index is outside 0 until items.size, so the item count the caller
        // declares must equal items.size.
        val section = items[index]
        Column(
            modifier = Modifier
                .padding(top = MangoDimens.rowSpacing),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title stays on one line and ends in an ellipsis instead of wrapping, however
            // long it is.
            Text(
                text = section.title,
                modifier = Modifier
                    .padding(horizontal = MangoDimens.screenPaddingHorizontal, vertical = 8.dp),
                style = MaterialTheme.typography.titleLarge,
                color = textPrimary,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // contentPadding insets the cards inside the scrolling area, so the first card lines
            // up with the title's horizontal padding while cards can still scroll out to the
            // screen edge.
            LazyRow(
                contentPadding = PaddingValues(horizontal = MangoDimens.screenPaddingHorizontal),
                horizontalArrangement = Arrangement.spacedBy(MangoDimens.cardSpacing),
                content = mobileHomeRowContent(section, onResume, onOpen),
            )
        }
    }
}
