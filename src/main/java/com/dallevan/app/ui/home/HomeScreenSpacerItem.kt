/*
 * Supplies a fixed 48 dp vertical gap for use as one item of a lazy list.
 */
package com.dallevan.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object HomeScreenSpacerItem {

    /**
     * Declared as an extension on LazyItemScope, so it can be called only inside a lazy list item
     * block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Spacer(Modifier.height(48.dp))
    }
}
