/*
 * Tells the user that downloads require Plus, using the app's surface and accent colours. The
 * dialog stays up as long as the caller composes it. A tap outside, the back button and "Not now"
 * all call onDismiss, while "See Plus" only calls onChoose and leaves closing to the caller.
 */
package com.dallevan.app.ui.plus

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.mangoSurface
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary

/** Downloads come with Plus: [onChoose] goes to the Plus settings, [onDismiss] closes. */
@Composable
fun PlusDownloadDialog(onDismiss: () -> Unit, onChoose: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = mangoSurface,
        title = { Text("Downloads come with Plus", color = textPrimary) },
        text = { Text("Save movies and episodes to watch offline with Plus.", color = textSecondary) },
        confirmButton = { TextButton(onClick = onChoose) { Text("See Plus", color = arcAccent) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Not now", color = textSecondary) } },
    )
}
