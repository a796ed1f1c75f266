/*
 * Draws the app's top navigation row: an optional back button, the logo and a sideways-scrolling
 * row of tab buttons built from mangoNavItems. Tapping a tab passes only its label to onNavigate,
 * so turning labels into routes is left to the caller. All focus wiring comes in from outside. The
 * selected tab carries navFocusRequester, or the first tab does when nothing is selected, and
 * every tab sends D-pad down to downRequester. A preview key handler on the whole bar can take the
 * down key before any tab sees it.
 */
package com.dallevan.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallevan.app.ui.components.ArcLogo
import com.dallevan.app.ui.components.ClickSound
import com.dallevan.app.ui.components.TvFocusSurface
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary

/** The top bar's tabs; [com.dallevan.app.navigation.routeForNavLabel] maps each to its route. */
val mangoNavItems: List<String> = listOf("Home", "Movies", "TV Shows", "My List", "Search", "Settings")

/**
 * The app's top bar: the logo and one tab per [mangoNavItems] entry. [showHorizontalActions] is
 * true while the bar floats over a hero image (transparent background); otherwise it sits on the
 * page colour. [navFocusRequester] goes to the selected tab, [downRequester] is where D-pad down
 * leads, and [onDownFromNav] runs on that key instead when given.
 */
@Composable
fun TopNavBar(
    showHorizontalActions: Boolean,
    modifier: Modifier = Modifier,
    selectedIndex: Int = -1,
    navFocusRequester: FocusRequester? = null,
    downRequester: FocusRequester? = null,
    onNavigate: (String) -> Unit,
    onDownFromNav: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null,
) {
    // Over a hero the gradient fades from the page colour at 85% opacity at the top to fully
    // transparent, so the image shows through below the bar. Otherwise both stops are the same
    // colour, which gives a solid fill while keeping the same Brush type.
    val background = if (showHorizontalActions) {
        Brush.verticalGradient(listOf(mangoBackground.copy(alpha = 0.85f), Color.Transparent))
    } else {
        Brush.verticalGradient(listOf(mangoBackground, mangoBackground))
    }
    // The background is applied before the status-bar inset padding, so the colour also runs
    // behind the status bar. The height is applied after that padding, so the bar's full height is
    // the inset plus navBarHeight.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(background)
            .windowInsetsPadding(WindowInsets.statusBars)
            .height(MangoDimens.navBarHeight)
            .padding(horizontal = MangoDimens.screenPaddingHorizontal)
            .onPreviewKeyEvent { event ->
                if (onDownFromNav != null && event.key == Key.DirectionDown && event.type == KeyEventType.KeyDown) {
                    // Consuming the key-down in the preview pass means the focused tab never
                    // receives it, so that tab's focusDown move to downRequester does not happen.
                    // The matching key-up is not a KeyDown event, so it falls through as
                    // unhandled.
                    onDownFromNav()
                    true
                } else {
                    false
                }
            },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back button is drawn only when onBack is given. Its focusScale of 1f keeps it from
        // growing on focus, matching the tabs.
        if (onBack != null) {
            TvFocusSurface(onClick = onBack, sound = ClickSound.BACK, shape = RoundedCornerShape(50), focusScale = 1f) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    tint = textPrimary,
                    modifier = Modifier.padding(8.dp),
                )
            }
            Spacer(Modifier.width(8.dp))
        }
        ArcLogo(fontSize = 20.sp)
        Spacer(Modifier.width(16.dp))
        // Only the tab row scrolls, so the back button and logo stay in place when the tabs are
        // wider than the space left.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            mangoNavItems.forEachIndexed { index, label ->
                val selected = index == selectedIndex
                // Only one tab gets navFocusRequester. With selectedIndex = 3 that is "My List".
                // With the default -1, or any value outside 0..5 such as 9, the rule falls back to
                // tab 0, "Home".
                TvFocusSurface(
                    onClick = { onNavigate(label) },
                    shape = RoundedCornerShape(50),
                    focusScale = 1f,
                    unfocusedColor = if (selected) arcAccent.copy(alpha = 0.22f) else Color.Transparent,
                    focusRequester = if (selected || (selectedIndex !in mangoNavItems.indices && index == 0)) navFocusRequester else null,
                    focusDown = downRequester,
                ) {
                    Text(
                        text = label,
                        color = if (selected) textPrimary else textSecondary,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                        maxLines = 1,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    )
                }
            }
        }
    }
}
