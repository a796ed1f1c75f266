/*
 * Shows a screen where the user types an addon URL, sends it to AddAddonViewModel.installAddon
 * when Install is pressed, and shows the view model's uiState under the button. State flows one
 * way: the view model publishes Idle, Installing, Success or Error, and the composable collects it
 * and draws the matching status. A LaunchedEffect keyed on that state calls onInstalled about 1.1
 * seconds after Success appears. The typed URL stays local until the button is pressed, and both
 * focus requesters are shared with SettingsScaffold.
 */
package com.dallevan.app.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dallevan.app.ui.components.MangoButton
import com.dallevan.app.ui.components.MangoButtonStyle
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.errorCoral
import com.dallevan.app.ui.theme.mangoSurface
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textSecondary
import com.dallevan.app.ui.theme.textTertiary
import kotlinx.coroutines.delay

/**
 * Add Addon — paste an addon manifest URL and install it.
 * On success this screen navigates back after a short pause.
 */
@Composable
fun AddAddonScreen(
    onNavigate: (String) -> Unit,
    onInstalled: () -> Unit,
    viewModel: AddAddonViewModel = viewModel()
) {
    // The flow is only collected while the lifecycle is at least STARTED, so a state published in
    // the background is picked up on return.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Both requesters are remembered so the scaffold and the field's focusProperties keep pointing
    // at the same instances across recompositions.
    val navFocusRequester = remember { FocusRequester() }
    val fieldFocusRequester = remember { FocusRequester() }
    // Held with remember rather than rememberSaveable, so the typed text is lost if the screen is
    // recreated.
    var manualUrl by remember { mutableStateOf("") }

    // After a successful install, a short confirmation pause and then back.
    LaunchedEffect(uiState) {
        // The effect restarts whenever uiState changes, so if the state leaves Success before the
        // delay ends, this coroutine is cancelled and onInstalled is never called.
        if (uiState is AddAddonUiState.Success) {
            // 1100 ms keeps the "installed ✓" line on screen before leaving.
            delay(1100)
            onInstalled()
        }
    }

    // The scaffold gets the same two requesters used below, so focus can move between its
    // navigation and this field.
    SettingsScaffold(
        "Add Addon",
        onNavigate,
        navFocusRequester,
        fieldFocusRequester
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
        ) {
            // weight(1f) gives the column the Row's remaining width, and verticalScroll lets the
            // content scroll when it is taller than the screen.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())
            ) {
                Text(
                    text = "Paste the addon's manifest URL",
                    style = MaterialTheme.typography.titleLarge,
                    color = textPrimary
                )
                Spacer(modifier = Modifier.height(16.dp))

                val fieldColors = TextFieldDefaults.colors(
                    focusedTextColor = textPrimary,
                    unfocusedTextColor = textPrimary,
                    focusedContainerColor = mangoSurface,
                    unfocusedContainerColor = mangoSurface,
                    cursorColor = arcAccent,
                    focusedIndicatorColor = arcAccent,
                    unfocusedIndicatorColor = textTertiary
                )
                // The field is the fieldFocusRequester target, and pressing up from it sends focus
                // to the navigation requester.
                TextField(
                    value = manualUrl,
                    onValueChange = { manualUrl = it },
                    placeholder = {
                        Text(
                            text = "https://your-addon.example/manifest.json  —  or a stremio:// install link",
                            color = textTertiary,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    },
                    singleLine = true,
                    colors = fieldColors,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(fieldFocusRequester)
                        .focusProperties { up = navFocusRequester }
                )
                Spacer(modifier = Modifier.height(18.dp))
                // The current text is passed exactly as typed; nothing here trims or checks it, so
                // a blank field still reaches installAddon.
                MangoButton(
                    label = "Install",
                    icon = Icons.Default.CloudUpload,
                    onClick = { viewModel.installAddon(manualUrl) },
                    style = MangoButtonStyle.FILLED,
                    contentColor = textPrimary
                )

                Spacer(modifier = Modifier.height(24.dp))
                // Binding the state to a local val lets each branch read its own fields, such as
                // addon or message, through a smart cast; Idle draws nothing.
                when (val state = uiState) {
                    is AddAddonUiState.Idle -> Unit

                    is AddAddonUiState.Installing -> Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // An 18 dp spinner with a 2 dp stroke keeps it roughly the height of the
                        // bodyMedium text beside it.
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = arcAccent,
                            strokeWidth = 2.dp
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        Text(
                            text = "Installing…",
                            style = MaterialTheme.typography.bodyMedium,
                            color = textSecondary
                        )
                    }

                    is AddAddonUiState.Success -> Text(
                        text = "${state.addon.manifest.name} installed ✓",
                        style = MaterialTheme.typography.bodyLarge,
                        color = arcAccent
                    )

                    is AddAddonUiState.Error -> Text(
                        text = "Couldn't install that addon: ${state.message}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = errorCoral,
                        textAlign = TextAlign.Start
                    )
                }
            }
        }
    }
}
