package com.dallevan.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.dallevan.app.navigation.Routes
import com.dallevan.app.ui.components.FilterPill

/** The settings panels, in sidebar order. */
private val settingsPanels = listOf("Addons", "Plus", "Recommendations", "Stats")

/** Settings: a sidebar of panels and the chosen panel below it. */
@Composable
fun SettingsScreen(onNavigate: (String) -> Unit) {
    val navFocusRequester = remember { FocusRequester() }
    val contentFocusRequester = remember { FocusRequester() }
    val sidebarFocusRequester = remember { FocusRequester() }
    var panel by rememberSaveable { mutableStateOf(PendingSettingsTab.take()?.takeIf { it in settingsPanels } ?: settingsPanels.first()) }
    SettingsScaffold("Settings", onNavigate, navFocusRequester, contentFocusRequester) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            settingsPanels.forEach { name ->
                FilterPill(
                    label = name,
                    selected = name == panel,
                    onClick = { panel = name },
                    focusRequester = if (name == panel) sidebarFocusRequester else null,
                )
            }
        }
        Spacer(Modifier.height(20.dp))
        when (panel) {
            "Addons" -> AddonsSettingsContent(
                onAddAddon = { onNavigate(Routes.ADD_ADDON) },
                navFocusRequester = navFocusRequester,
                contentFocusRequester = contentFocusRequester,
                sidebarFocusRequester = sidebarFocusRequester,
            )
            "Plus" -> PlusSettingsContent(contentFocusRequester, sidebarFocusRequester)
            "Recommendations" -> RecommendationsSettingsContent(contentFocusRequester, sidebarFocusRequester)
            "Stats" -> StatsSettingsContent(contentFocusRequester, sidebarFocusRequester)
        }
    }
}
