/*
 * Draws a full-screen dimmed panel that tells the user playback failed and offers recovery
 * buttons. The caller supplies the error text and one callback per button. The overlay holds no
 * state and only forwards taps, so retrying, switching source or leaving is decided by the caller.
 * The "Other Players" button appears only when its callback is non-null.
 */
package com.dallevan.app.ui.player.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dallevan.app.ui.components.ClickSound
import com.dallevan.app.ui.components.MangoButton
import com.dallevan.app.ui.components.MangoButtonStyle
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary

/**
 * Each recomposition rebuilds the layout from the parameters alone. Because onOtherPlayers
 * defaults to null, callers that omit it get three buttons instead of four.
 */
@Composable
fun PlaybackErrorOverlay(
    message: String,
    onTryAgain: () -> Unit,
    onChangeSource: () -> Unit,
    onOtherPlayers: (() -> Unit)? = null,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // fillMaxSize with an 85% opaque black background covers and dims whatever lies beneath.
    // contentAlignment centres the column on both axes.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f)),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Unable to play this source", color = textPrimary, style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(8.dp))
            // The message is shown as given. The 48.dp of horizontal padding on each side keeps
            // long messages wrapped away from the screen edges, and centred text matches the
            // centred column.
            Text(
                message,
                color = textSecondary,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = 48.dp, vertical = 8.dp),
            )
            Spacer(Modifier.height(16.dp))
            // The buttons sit in a single row that does not wrap. Each button after the first is
            // preceded by a 12.dp spacer, so gaps appear only between buttons and never at the
            // ends.
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                MangoButton(
                    "Try Again",
                    Icons.Filled.Refresh,
                    onTryAgain,
                    style = MangoButtonStyle.GLASS,
                    contentColor = Color.White,
                )
                Spacer(Modifier.width(12.dp))
                MangoButton(
                    "Change Source",
                    Icons.Filled.SwapHoriz,
                    onChangeSource,
                    style = MangoButtonStyle.GLASS,
                    contentColor = Color.White,
                )
                // Only offered when an external player handler is supplied
                if (onOtherPlayers != null) {
                    // This spacer sits inside the condition, so no stray gap is left when the
                    // button is omitted.
                    Spacer(Modifier.width(12.dp))
                    MangoButton(
                        "Other Players",
                        Icons.Filled.OpenInNew,
                        onOtherPlayers,
                        style = MangoButtonStyle.GLASS,
                        contentColor = Color.White,
                    )
                }
                Spacer(Modifier.width(12.dp))
                // Only Back passes ClickSound.BACK. The other buttons keep MangoButton's default
                // click sound.
                MangoButton(
                    "Back",
                    Icons.Filled.ArrowBack,
                    onBack,
                    style = MangoButtonStyle.GLASS,
                    contentColor = Color.White,
                    clickSound = ClickSound.BACK,
                )
            }
        }
    }
}
