package com.dallevan.app.ui.mobile

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dallevan.app.ui.browse.CatalogSort

/**
 * Sort selector as chips.
 */
internal fun SortChipsContent(sort: MutableState<CatalogSort>): @Composable LazyGridItemScope.() -> Unit =
    {
        ChipRow(
            options = CatalogSort.entries.map { it.label },
            selected = sort.value.ordinal,
            onSelect = { i -> sort.value = CatalogSort.entries[i] },
        )
    }
