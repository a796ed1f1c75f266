/*
 * Builds the addon section of the settings screen as one lazy list: a header with an Add button, a
 * fixed notice about torrent and debrid playback with a help link, then either an empty-state hint
 * or one row per installed addon. The addon list comes from AddonsViewModel's flow, and each row's
 * switch and delete button call back into that view model using the addon's manifest URL. The
 * entry composable extends ColumnScope so the list can take the parent column's leftover height.
 * The focus requesters are passed through only to the Add button, which links the content area to
 * the navigation on its left and the sidebar on its right.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dallevan.app.data.model.InstalledAddon
import com.dallevan.app.ui.components.MangoButton
import com.dallevan.app.ui.components.MangoButtonStyle
import com.dallevan.app.ui.components.TvFocusSurface
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.mangoSurface
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary
import com.dallevan.app.ui.theme.textTertiary
import com.dallevan.app.ui.theme.MangoDimens
import java.util.Locale

/** Addon management body for the settings screen. */
@Composable
fun ColumnScope.AddonsSettingsContent(
    onAddAddon: () -> Unit,
    navFocusRequester: FocusRequester,
    contentFocusRequester: FocusRequester,
    sidebarFocusRequester: FocusRequester,
    viewModel: AddonsViewModel = viewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED; each new list the view model emits
    // recomposes the rows below.
    val addons by viewModel.installedAddons.collectAsStateWithLifecycle()

    // weight(1f) needs the ColumnScope receiver and gives the LazyColumn a bounded height, which a
    // vertically scrolling lazy list requires inside a Column.
    LazyColumn(
        modifier = Modifier.fillMaxWidth().weight(1f),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The fixed items use string keys, while addon rows use manifest URLs, so Compose can keep
        // item state when addons are added or removed.
        item(key = "header") {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Stremio-compatible addons contribute their catalogs directly into Home.",
                    color = textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(20.dp))
                // This button is the focus entry point for the content pane: contentFocusRequester
                // lands on it, and left and right moves go to the navigation and sidebar
                // requesters.
                MangoButton(
                    label = "Add Addon",
                    icon = Icons.Filled.Add,
                    onClick = onAddAddon,
                    style = MangoButtonStyle.FILLED,
                    focusRequester = contentFocusRequester,
                    leftFocusRequester = navFocusRequester,
                    rightFocusRequester = sidebarFocusRequester,
                    compact = true,
                    contentColor = textPrimary,
                )
            }
        }

        item(key = "debrid_notice") { DebridNotice() }

        // The hint replaces the rows only when the list is empty; the header and notice always
        // show.
        if (addons.isEmpty()) {
            item(key = "empty") { EmptyAddonsHint() }
        } else {
            // LazyColumn keys must be unique, so this relies on each installed addon having a
            // distinct manifestUrl, the same value the view model calls use to find the addon.
            items(addons, key = { it.manifestUrl }) { addon ->
                AddonRow(
                    addon = addon,
                    onEnabledChange = { viewModel.setEnabled(addon.manifestUrl, it) },
                    onRemove = { viewModel.remove(addon.manifestUrl) },
                )
            }
        }
    }
}

@Composable
private fun DebridNotice() {
    // One shape is shared by clip and border so the tinted fill and the outline have the same
    // rounded corners.
    val shape = RoundedCornerShape(MangoDimens.cardCornerRadius)
    val uriHandler = LocalUriHandler.current
    // clip comes before background so the tint follows the rounded shape; padding comes last, so
    // it insets the content and not the border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(arcAccent.copy(alpha = 0.08f))
            .border(1.dp, arcAccent.copy(alpha = 0.25f), shape)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Top alignment plus the 2dp top padding keeps the icon level with the first text line
        // when the notice wraps.
        Icon(
            Icons.Filled.Info,
            contentDescription = null,
            tint = arcAccent,
            modifier = Modifier.size(20.dp).padding(top = 2.dp),
        )
        Spacer(Modifier.width(10.dp))
        Column {
            Text(
                text = buildAnnotatedString {
                    // Only the first sentence is bold; the second is appended unstyled to the same
                    // string.
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        append("Torrent sources play inside Arc TV.")
                    }
                    append(" A debrid service (Real-Debrid, TorBox) is still faster and needs no downloading.")
                },
                color = textPrimary,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(4.dp))
            // The vertical padding comes after clickable, so it enlarges the tap and focus area
            // without moving the link's text.
            Text(
                text = "Click here for help",
                color = arcAccent,
                style = MaterialTheme.typography.labelLarge,
                textDecoration = TextDecoration.Underline,
                modifier = Modifier
                    .clickable {
                        // runCatching discards any exception from openUri, for example when no app
                        // can handle the link, so a tap cannot crash the screen.
                        runCatching { uriHandler.openUri("https://help.example/guides/debrid") }
                    }
                    .padding(vertical = 8.dp),
            )
        }
    }
}

@Composable
private fun EmptyAddonsHint() {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Icon(Icons.Filled.Extension, contentDescription = null, tint = textTertiary)
        Spacer(Modifier.height(12.dp))
        Text(
            "No addons installed yet",
            color = textPrimary,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            "Add a Stremio-compatible addon to bring its catalog into Arc TV.",
            color = textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun AddonRow(
    addon: InstalledAddon,
    onEnabledChange: (Boolean) -> Unit,
    onRemove: () -> Unit,
) {
    // The background is drawn with a shape but the row isn't clipped, so only the fill is rounded.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(mangoSurface, RoundedCornerShape(MangoDimens.cardCornerRadius))
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = addon.manifest.name,
                    color = textPrimary,
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    text = "v${addon.manifest.version}",
                    color = textTertiary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The description is optional; its spacer and text appear only when it is non-null,
            // capped at two lines with an ellipsis.
            addon.manifest.description?.let { desc ->
                Spacer(Modifier.height(4.dp))
                Text(
                    text = desc,
                    color = textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Types are capitalised with Locale.ROOT so casing doesn't depend on device language;
            // for example ["movie", "series"] becomes "Movie  ·  Series".
            if (addon.manifest.types.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = addon.manifest.types.joinToString("  ·  ") { type ->
                        type.replaceFirstChar { it.uppercase(Locale.ROOT) }
                    },
                    color = textTertiary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        Spacer(Modifier.width(16.dp))
        // The switch is controlled: checked reads addon.enabled, so a toggle only shows after the
        // view model emits an updated list.
        Switch(
            checked = addon.enabled,
            onCheckedChange = onEnabledChange,
            colors = SwitchDefaults.colors(checkedTrackColor = arcAccent),
        )
        Spacer(Modifier.width(12.dp))
        // A tap calls onRemove right away with no confirmation step, which removes the addon by
        // its manifest URL.
        TvFocusSurface(
            onClick = onRemove,
            unfocusedColor = mangoBackground,
            shape = RoundedCornerShape(8.dp),
        ) {
            // The content description includes the addon name, so screen readers can tell one
            // row's delete button from another's.
            Icon(
                Icons.Filled.Delete,
                contentDescription = "Remove ${addon.manifest.name}",
                tint = textSecondary,
                modifier = Modifier.padding(10.dp),
            )
        }
    }
}
