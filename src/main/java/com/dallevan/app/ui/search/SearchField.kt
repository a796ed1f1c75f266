/*
 * A themed single-line search TextField whose text belongs to the caller: each edit goes out
 * through onValueChange, and the field shows only the value passed back in. The keyboard gets a
 * search key, and focus changes go out as a plain Boolean.
 */
package com.dallevan.app.ui.search

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.mangoSurface
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textTertiary

/** The search box: one line, with the keyboard's search action running [onSearch]. */
@Composable
fun SearchField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    onSearch: () -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // ImeAction.Search puts a search key on the keyboard, and only that key runs onSearch.
    // Transparent indicator colours hide the underline, leaving the rounded 12 dp surface. The
    // focus listener is chained after the caller's modifier.
    TextField(
        value = value,
        onValueChange = onValueChange,
        placeholder = { Text(placeholder, color = textTertiary) },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null, tint = textTertiary) },
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch() }),
        colors = TextFieldDefaults.colors(
            focusedTextColor = textPrimary,
            unfocusedTextColor = textPrimary,
            focusedContainerColor = mangoSurface,
            unfocusedContainerColor = mangoSurface,
            cursorColor = arcAccent,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
        modifier = modifier.onFocusChanged { onFocusChanged(it.isFocused) },
    )
}
