/*
 * Shows the screen title as one lazy-list item in primary text color and display-medium type,
 * inset by the screen's horizontal padding and 4 dp vertically.
 */
package com.dallevan.app.ui.browse

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.textPrimary

@Composable
internal fun LazyItemScope.RowTitleItem(screenTitle: String) {
    Text(
        text = screenTitle,
        modifier = Modifier.padding(horizontal = MangoDimens.screenPaddingHorizontal, vertical = 4.dp),
        color = textPrimary,
        style = MaterialTheme.typography.displayMedium,
    )
}
