/*
 * Builds a full-screen settings page: a top navigation bar above a padded column that holds an
 * optional title header and then the caller's content. On first composition, focus is requested on
 * the nav bar. The nav bar gets both its own focus requester and the content's first requester, so
 * it can pass focus down into the content. A nav label chosen in the bar is turned into a route
 * and forwarded only when a route exists.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dallevan.app.navigation.routeForNavLabel
import com.dallevan.app.ui.home.TopNavBar
import com.dallevan.app.ui.home.mangoNavItems
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.textPrimary

@Composable
fun SettingsScaffold(
    title: String,
    onNavigate: (String) -> Unit,
    navFocusRequester: FocusRequester,
    firstContentFocusRequester: FocusRequester,
    icon: ImageVector? = null,
    navLabel: String = "Settings",
    onBack: (() -> Unit)? = null,
    horizontalPadding: Dp = MangoDimens.screenPaddingHorizontal,
    verticalPadding: Dp = 28.dp,
    headerSpacing: Dp = 28.dp,
    showHeader: Boolean = true,
    content: @Composable ColumnScope.() -> Unit
) {
    // indexOf gives -1 when navLabel is not one of mangoNavItems. Keying remember on navLabel
    // redoes the lookup only when the label changes.
    val selectedIndex = remember(navLabel) { mangoNavItems.indexOf(navLabel) }

    // Start with focus on the top navigation bar
    LaunchedEffect(Unit) {
        // requestFocus throws if the requester is not yet attached to a focusable node.
        // runCatching swallows that, so the screen still shows with no initial focus.
        runCatching { navFocusRequester.requestFocus() }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(mangoBackground)
    ) {
        TopNavBar(
            false,
            selectedIndex = selectedIndex,
            navFocusRequester = navFocusRequester,
            downRequester = firstContentFocusRequester,
            onNavigate = { label ->
                routeForNavLabel(label)?.let(onNavigate)
            },
            onBack = onBack
        )

        // weight(1f) gives this column all the height left under the nav bar.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        ) {
            // With showHeader false, both the title and its spacer are skipped, so content starts
            // right at the top padding.
            if (showHeader) {
                if (icon != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            tint = textPrimary,
                        )
                        Spacer(Modifier.width(14.dp))
                        Text(
                            text = title,
                            color = textPrimary,
                            style = MaterialTheme.typography.displayMedium,
                        )
                    }
                } else {
                    Text(
                        text = title,
                        color = textPrimary,
                        style = MaterialTheme.typography.displayMedium,
                    )
                }
                Spacer(Modifier.height(headerSpacing))
            }
            // Content runs in this ColumnScope, below the header when one is shown.
            content()
        }
    }
}
