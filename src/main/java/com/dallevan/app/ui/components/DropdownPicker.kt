/*
 * A focusable pill that opens a menu of string choices. Whether the menu is open is local state:
 * clicking the pill sets it, and dismissing or picking an entry clears it. The pill joins the
 * focus chain through requester, with the up and down requesters as its neighbours. The check mark
 * follows selectedIndex, but the pill shows whatever label the caller passes, so the caller must
 * update both after onItemSelected.
 */
package com.dallevan.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.mangoSurface
import com.dallevan.app.ui.theme.mangoSurfaceHigh
import com.dallevan.app.ui.theme.textPrimary

/** A button showing [label] that opens a menu of [items]; picking one calls [onItemSelected] with its index. */
@Composable
fun DropdownPicker(
    label: String,
    items: List<String>,
    selectedIndex: Int,
    onItemSelected: (Int) -> Unit,
    requester: FocusRequester,
    upRequester: FocusRequester?,
    downRequester: FocusRequester?,
) {
    // remember is used rather than rememberSaveable, so an open menu closes again after a
    // configuration change.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // Opening only sets expanded; the menu below is a sibling in the same Box, so it anchors
        // to the pill.
        TvFocusSurface(
            onClick = { expanded = true },
            shape = RoundedCornerShape(50),
            focusScale = 1f,
            unfocusedColor = mangoSurfaceHigh,
            focusRequester = requester,
            focusUp = upRequester,
            focusDown = downRequester,
        ) {
            Row(
                modifier = Modifier.padding(start = 14.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(label, color = textPrimary, style = MaterialTheme.typography.labelLarge)
                Spacer(Modifier.width(4.dp))
                Icon(Icons.Filled.ExpandMore, contentDescription = null, tint = textPrimary)
            }
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }, containerColor = mangoSurface) {
            // The index passed back is the list position, so a selectedIndex outside the list,
            // such as -1, checks no entry.
            items.forEachIndexed { index, item ->
                DropdownMenuItem(
                    text = { Text(item, color = textPrimary) },
                    onClick = {
                        expanded = false
                        onItemSelected(index)
                    },
                    trailingIcon = if (index == selectedIndex) {
                        { Icon(Icons.Filled.Check, contentDescription = null, tint = arcAccent) }
                    } else {
                        null
                    },
                )
            }
        }
    }
}
