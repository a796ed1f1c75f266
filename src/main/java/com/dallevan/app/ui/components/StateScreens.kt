/*
 * Provides the full-screen placeholder states: an empty home that points to Settings and a load
 * error with Retry. Both feed a private centred column of icon, title, message and an actions
 * slot, so they share one set of sizes, gaps and width limits.
 */
package com.dallevan.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.errorCoral
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary

/** Home with nothing to show: no addon is installed or enabled. [onPlay] opens Settings. */
@Composable
fun HomeEmptyState(
    onPlay: () -> Unit,
    modifier: Modifier = Modifier,
    heroActionRequester: FocusRequester,
    nextFocusDownRequester: FocusRequester,
) {
    // The caller's modifier is forwarded, and CenteredMessage still adds fillMaxSize and
    // horizontal screen padding after it.
    CenteredMessage(
        icon = Icons.Filled.Extension,
        iconTint = arcAccent,
        title = "Your home is empty",
        message = "Install a Stremio-compatible addon in Settings and its catalogs appear here.",
        modifier = modifier,
    ) {
        // heroActionRequester lets the caller move focus onto this button, and moving down goes to
        // nextFocusDownRequester.
        MangoButton(
            label = "Open Settings",
            icon = Icons.Filled.Settings,
            onClick = onPlay,
            focusRequester = heroActionRequester,
            downFocusRequester = nextFocusDownRequester,
        )
    }
}

/** A whole screen that failed to load: the [message], Retry and an optional second action. */
@Composable
fun FullScreenErrorState(
    message: String,
    onRetry: () -> Unit,
    secondaryLabel: String? = null,
    onSecondary: (() -> Unit)? = null,
) {
    // This state takes no modifier and always fills the screen.
    CenteredMessage(
        icon = Icons.Outlined.ErrorOutline,
        iconTint = errorCoral,
        title = "Something went wrong",
        message = message,
        modifier = Modifier.fillMaxSize(),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            MangoButton(label = "Retry", icon = Icons.Filled.Refresh, onClick = onRetry)
            // The second button shows only when both label and callback are given; either one
            // alone leaves Retry by itself.
            if (secondaryLabel != null && onSecondary != null) {
                // GLASS sets it apart from the filled Retry; its icon is always Settings, whatever
                // the label says.
                MangoButton(label = secondaryLabel, icon = Icons.Filled.Settings, onClick = onSecondary, style = MangoButtonStyle.GLASS)
            }
        }
    }
}

/**
 * Stacks a 48 dp icon, a 16 dp gap, the title, an 8 dp gap, the message, a 24 dp gap and the
 * actions, centred both vertically and horizontally.
 */
@Composable
private fun CenteredMessage(
    icon: ImageVector,
    iconTint: Color,
    title: String,
    message: String,
    modifier: Modifier,
    actions: @Composable () -> Unit,
) {
    Column(
        modifier = modifier.fillMaxSize().padding(horizontal = MangoDimens.screenPaddingHorizontal),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, contentDescription = null, tint = iconTint, modifier = Modifier.size(48.dp))
        Spacer(Modifier.height(16.dp))
        Text(title, color = textPrimary, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        // The message wraps at 420 dp at most, so long error text stays a narrow centred column on
        // wide screens.
        Text(
            message,
            color = textSecondary,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.widthIn(max = 420.dp),
        )
        Spacer(Modifier.height(24.dp))
        // actions is placed straight in the Column, so several buttons need their own Row, as the
        // error state does.
        actions()
    }
}
