/*
 * Stores this row's index in the shared state when the row gains focus; losing focus leaves the
 * stored index unchanged.
 */
package com.dallevan.app.ui.home

import androidx.compose.runtime.MutableState

internal class FocusedRowListener(
    private val index: Int,
    private val focusedRowIndex: MutableState<Int?>,
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        if (focused) focusedRowIndex.value = index
    }
}
