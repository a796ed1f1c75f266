/*
 * Draws the email and password form and relays it to AuthPasswordViewModel. Typed text stays in
 * this composable's saveable state and reaches the view model only when the main button calls
 * submit with the intent. The view model's state comes back through uiState: Working shows a
 * spinner, Error shows its message under the fields, and SignedIn calls onSignedIn through a
 * LaunchedEffect. Both intents share the layout; only the heading, the button label and its icon
 * change.
 */
package com.dallevan.app.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dallevan.app.ui.components.ArcLogo
import com.dallevan.app.ui.components.ClickSound
import com.dallevan.app.ui.components.MangoButton
import com.dallevan.app.ui.components.MangoButtonStyle
import com.dallevan.app.ui.theme.MangoDimens
import com.dallevan.app.ui.theme.arcAccent
import com.dallevan.app.ui.theme.errorCoral
import com.dallevan.app.ui.theme.mangoBackground
import com.dallevan.app.ui.theme.mangoSurface
import com.dallevan.app.ui.theme.textPrimary
import com.dallevan.app.ui.theme.textTertiary

/** The email and password form: [intent] "register" creates the account, anything else logs in. */
@Composable
fun AuthPasswordScreen(
    intent: String,
    onSignedIn: () -> Unit,
    onBack: () -> Unit,
    viewModel: AuthPasswordViewModel = viewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Only the exact string register selects sign-up; any other value shows the log-in wording.
    val register = intent == "register"

    // The effect is keyed on uiState, so it runs again only when the state changes, and onSignedIn
    // fires once on reaching SignedIn rather than on every recomposition.
    LaunchedEffect(uiState) {
        if (uiState is AuthPasswordUiState.SignedIn) onSignedIn()
    }

    // Both fields share these colours; the container colour is the same whether focused or not,
    // and only the underline switches from tertiary to accent.
    val fieldColors = TextFieldDefaults.colors(
        focusedTextColor = textPrimary,
        unfocusedTextColor = textPrimary,
        focusedContainerColor = mangoSurface,
        unfocusedContainerColor = mangoSurface,
        cursorColor = arcAccent,
        focusedIndicatorColor = arcAccent,
        unfocusedIndicatorColor = textTertiary,
    )
    Box(Modifier.fillMaxSize().background(mangoBackground)) {
        // The column is centred and scrollable, so a form taller than the screen stays reachable,
        // and widthIn caps it at 400dp on wide screens.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = MangoDimens.screenPaddingHorizontal, vertical = 24.dp)
                .widthIn(max = 400.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            ArcLogo(fontSize = 28.sp)
            Text(
                text = if (register) "Create your account" else "Log in to your account",
                color = textPrimary,
                style = MaterialTheme.typography.headlineSmall,
            )
            TextField(
                value = email,
                onValueChange = { email = it },
                label = { Text("Email") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                colors = fieldColors,
                modifier = Modifier.fillMaxWidth(),
            )
            // The transformation masks only what is shown; password still holds the plain text
            // that is passed to submit.
            TextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("Password") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                colors = fieldColors,
                modifier = Modifier.fillMaxWidth(),
            )
            // Idle and SignedIn show nothing in this slot.
            when (val state = uiState) {
                is AuthPasswordUiState.Working -> CircularProgressIndicator(color = arcAccent, strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
                is AuthPasswordUiState.Error -> Text(state.message, color = errorCoral, style = MaterialTheme.typography.bodyMedium)
                else -> Unit
            }
            // Sends the fields as they are; the view model rejects a blank email or an empty
            // password before making any request.
            MangoButton(
                label = if (register) "Create Account" else "Log In",
                icon = if (register) Icons.Filled.Add else Icons.Filled.Person,
                onClick = { viewModel.submit(intent, email, password) },
                modifier = Modifier.fillMaxWidth(),
            )
            // Back goes straight to onBack without touching the view model, and it plays the BACK
            // sound instead of the default.
            MangoButton(
                label = "Back",
                icon = Icons.AutoMirrored.Filled.ArrowBack,
                onClick = onBack,
                modifier = Modifier.fillMaxWidth(),
                style = MangoButtonStyle.GLASS,
                clickSound = ClickSound.BACK,
            )
        }
    }
}
