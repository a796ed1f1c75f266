/*
 * Draws the message of a SearchUiState.Error as one grid item, in bodyLarge text coloured
 * errorCoral with 24 dp of vertical padding.
 */
package com.dallevan.app.ui.search

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dallevan.app.ui.theme.errorCoral

internal class SearchErrorItem(private val state: SearchUiState) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // The cast throws ClassCastException for any other SearchUiState, so this item may only be
        // emitted while the state is Error.
        val message = (state as SearchUiState.Error).message
        Text(
            text = message,
            style = MaterialTheme.typography.bodyLarge,
            color = errorCoral,
            modifier = Modifier.padding(vertical = 24.dp),
        )
    }
}
